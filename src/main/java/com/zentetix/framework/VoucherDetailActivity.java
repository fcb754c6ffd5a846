package com.zentetix.framework;

/**
 * A bought voucher (extra "vcode"): the same screen as a gift's, loading the user's voucher,
 * showing it and offering its PDF for download and e-mail.
 */
public class VoucherDetailActivity extends GiftDetailActivity {
}
