/*
 * Shows one gift voucher and lets the user save its PDF or send it by e-mail. onCreate reads the
 * voucher code from the launching intent and the session token. onCreateContentView then binds the
 * views, requests the voucher JSON and wires both buttons. The response is parsed with Gson into a
 * map and passed to setUpUIData on the UI thread. That method fills the text views, starts the
 * image load, and stores the PDF URL, the recipient and the file name that the button handlers
 * rely on. Both buttons resolve the same downloads-folder path from pdf_file_name, so they always
 * act on the same file.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GiftDetailActivity extends ZenteTixActivity {
	
	private ImageView img;
	private TextView title;
	private TextView price;
	private TextView doneeName;
	private TextView message;
	private LinearLayout downloadPdf;
	private LinearLayout sendViaMail;
	
	/**
	 * Session token sent with the voucher request; set in onCreate from the session map.
	 */
	private String token_user_id = "";
	/**
	 * Voucher code from the "vcode" extra; stays empty when the lookup fails, because the
	 * exception is swallowed.
	 */
	private String vcode = "";
	/**
	 * Last image task started by getImage, kept so that a newer load can cancel it.
	 */
	private DownloadImagesTask downloadImageTask;
	/**
	 * Filled by setUpUIData from the response's "url" field with every backslash removed; it stays
	 * empty until the voucher response has been handled.
	 */
	private String pdf_download_url = "";
	/**
	 * Address prefilled by sendMail: the voucher's "recipient", or else the signed-in user's
	 * e-mail.
	 */
	private String recipient = "";
	/**
	 * File name under the downloads path, shared by the download, view and mail steps; a uniqueid
	 * of "a/b/123" gives "Voucher_123.pdf".
	 */
	private String pdf_file_name = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		setContentView(R.layout.gift_detail_layout,
				R.id.wrapper);

		// getExtras() can be null; the catch then leaves vcode as "".
		try {
			this.vcode = getIntent().getExtras().getString("vcode");
		} catch (Exception e) {}
		
		HashMap<String, String> user 	= SessionProvider
				.sessionManager(GiftDetailActivity.this);
		this.token_user_id = user.get(UserData.KEY_TOKEN);

		// vcode and token_user_id are concatenated into the request URL here, so they must be set
		// before this call.
		this.onCreateContentView();
		dismissPBar();
	}
	

	/**
	 * Fills the screen from the parsed voucher map. "product" must be a nested map holding "image"
	 * and "title", or the cast or get throws before any view is set. A missing price branch only
	 * leaves the price text empty, because that lookup has its own catch.
	 */
	private void setUpUIData(HashMap<String, Object> data) {
		
		bgContainer.setImageDrawable(new ColorDrawable(Color.parseColor("#e1e1e1")));
		
		
		// When the target is a raw HashMap, Gson decodes nested JSON objects as LinkedTreeMap,
		// which is why these casts are needed.
		LinkedTreeMap<String, String> product 	= (LinkedTreeMap<String, String>)data.get("product");
		String image 		= product.get("image");
		String voucherUniqueid 		= (String)data.get("uniqueid");
		
		getImage(image);
		
		String 	title_s 	= product.get("title");
		String 	price_s		= "";
		this.pdf_download_url 	= (String)data.get("url");
		// The regex \\\\ matches one literal backslash, so every backslash goes; for example
		// a\/b\/v.pdf becomes a/b/v.pdf.
		if(this.pdf_download_url != null) this.pdf_download_url = this.pdf_download_url.replaceAll("\\\\", "");
		
		this.recipient =  (String)data.get("recipient"); 
		
		// An absent or empty recipient falls back to the session e-mail, so the mail form has an
		// address to prefill.
		if(this.recipient == null || this.recipient.length() == 0){
			HashMap<String, String> user 	= SessionProvider
					.sessionManager(GiftDetailActivity.this);
			this.recipient = user.get(UserData.KEY_EMAIL);
		}
		
		try {
			
			// getName keeps only the last path segment; a null uniqueid produces
			// "Voucher_null.pdf", because string concatenation prints null.
			String voucherName = voucherUniqueid != null ? new File(voucherUniqueid).getName() : null;
			this.pdf_file_name = "Voucher_" + voucherName + ".pdf";
		
		} catch (Exception e) {}
		
		try {
			// Reads price.data.value and price.data.currency; for example, value 25 and currency
			// EUR give "25 EUR".
			LinkedTreeMap<String, String> price_data 	= (LinkedTreeMap<String, String>)((LinkedTreeMap<String,Object>)data.get("price")).get("data");
			price_s		= price_data.get("value")+ " " + price_data.get("currency");
		} catch (Exception e) {}
		
		
	
		String  donee_name_s = (String)data.get("to");
		String 	message_s	= (String)data.get("message");
		
		title.setText(title_s);
		price.setText(price_s);
		doneeName.setText(donee_name_s);
		
		message.setText(message_s);
		
	}
	
	
	@Override
	public void onCreateContentView() {
		
		this.img 		= (ImageView) findViewById(R.id.pic);
		this.title 		= (TextView) findViewById(R.id.title);
		this.price 		= (TextView) findViewById(R.id.price);
		this.doneeName 	= (TextView) findViewById(R.id.doneeName);
		this.message 	= (TextView) findViewById(R.id.message);
		this.downloadPdf 	= (LinearLayout) findViewById(R.id.downloadPdf);
		this.sendViaMail 	= (LinearLayout) findViewById(R.id.sendViaMail);
		
		// The query string carries the user id, the voucher code and the session token.
		HttpBackgroundThread getVoucherDetail = new HttpBackgroundThread(
				GiftDetailActivity.this,
				"http://api.voucher-service.example/v2/getuservouchers.php?userid="
						+ MainApplication.getResourceDescriptor().getUser_id()
						+ "&vcode=" + vcode + "&token=" + token_user_id, new HttpBackgroundThread.OnDownloadListener() {
					@Override
					public void onJSONDwonloadListener(Object json_, Class<?> cls, String tag) {
						
						 // The listener receives an InputStream because the response type is set
						 // to RESPONSE_TYPE_INPUTSTREAM below.
						 String json = Utils
						.inputStreamToString((InputStream) json_);
						 
						 	Gson parser = new Gson();
						 	final HashMap<String, Object> voucher_detail = parser.fromJson(json, HashMap.class);
						 	
						 	// View updates are posted to the UI thread; runOnUiThread runs them at
						 	// once only when it is already called on that thread.
						 	runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setUpUIData(voucher_detail);
								}
							});
					}
					
					@Override
					public void onImageDownloadComplete(InputStream is, String url, int array_size,
							int actual_pos, String tag) {
					}

					// On a failed detail request nothing is done, and setUpUIData is never called.
					@Override
					public void onErrorListener(String message, int dataType, String url) {
					}
					
				});
		
		getVoucherDetail.setReq_mode("GET");
		getVoucherDetail.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		// The mode and the response type must be set before run starts the request.
		getVoucherDetail.run();
		
		downloadPdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				downloadPdf(true, false);
			}
		});
		
		
		sendViaMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Mail reuses a PDF that was already downloaded; otherwise it downloads first,
				// without toasts, and mails from the download callback.
				String pdf_path = PathManager.getInstance(mContext).getDownloadsPath(pdf_file_name);
				File pdf_file = new File(pdf_path);
				
				if(pdf_file.exists()){
					sendMail();
				}else{
					downloadPdf(false, true);
				}
			}
		});
		
	}
	
	private void sendMail(){
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
		emailIntent.setType("application/pdf");
		Uri uri = Uri.parse("file://" + PathManager.getInstance(mContext).getDownloadsPath(pdf_file_name));
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		
		startActivity(emailIntent);

	}
	
	/**
	 * Opens the downloaded PDF with ACTION_VIEW, using the same path as sendMail.
	 */
	private void showPDF(){
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
		
		Uri uri = Uri.parse("file://" + PathManager.getInstance(mContext).getDownloadsPath(pdf_file_name));
		emailIntent.setDataAndType(uri, "application/pdf");
		
		startActivity(emailIntent);
	}
	
	/**
	 * showToast switches on both the start toast and the saved toast. sendViaMail chooses sendMail
	 * over showPDF once the file is written. The download button passes (true, false) and the mail
	 * button passes (false, true).
	 */
	private void downloadPdf(final boolean showToast, final boolean sendViaMail){
		
		HttpBackgroundThread downloadPdfRequest = new HttpBackgroundThread(GiftDetailActivity.this, pdf_download_url, new HttpBackgroundThread.OnDownloadListener() {
			
			@Override
			public void onJSONDwonloadListener(Object json, Class<?> cls, String tag) {
				
				if(json != null){
							InputStream is = (InputStream) json;
							 String pdf_path = PathManager.getInstance(mContext).getDownloadsPath(pdf_file_name);
							 File pdf_file = new File(pdf_path);
							 
							 // An IOException from createNewFile is only printed, and writing is
							 // still attempted afterwards.
							 if(!pdf_file.exists()){
								 try {
									pdf_file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							 }
							 
						
							 Utils.writeFile(is, pdf_file);
							 if(showToast){
								 runOnUiThread(new Runnable() {
									 @Override
									 public void run() {
										 Toast.makeText(mContext, "Pdf salvato nella cartella downloads", Toast.LENGTH_LONG).show();
									 }
								 });
							 }
							 
							 // After the file is written, it is either mailed or opened, depending
							 // on the caller's flag.
							 if(sendViaMail) sendMail(); else showPDF();
							 
				}
			}
			
			@Override
			public void onImageDownloadComplete(InputStream is, String url,
					int array_size, int actual_pos, String tag) {}
			
			@Override
			public void onErrorListener(String message, int dataType, String url) {
				showErrorDialog(getApplication().getResources().getString(R.string.cannot_download_pdf_now));
			}
		});
		
		downloadPdfRequest.setReq_mode("GET");
		downloadPdfRequest.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		downloadPdfRequest.run();		
		
		// The start toast appears only for the download button and is posted to the UI thread.
		if(showToast){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "Avvio download...", Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}
	
	/**
	 * Builds the CDN URL from the "base_cdn" and "userid" settings, the device width and an "x0"
	 * segment. With base B, userid 7, width 720 and v.jpg, it gives B7/720x0/v.jpg. Any earlier
	 * task is cancelled, so only the latest load continues.
	 */
	private void getImage(String image_name) {
		
		LinearLayout pLayout 	= (LinearLayout) findViewById(R.id.id_progressBar);
		String imageUrl = IPConstants.app_settings.get("base_cdn")
				+ IPConstants.app_settings.get("userid") + "/" + widthDevice
				+ "x0/" + image_name;
		
		img.setTag(imageUrl);
		if (downloadImageTask != null) {
			downloadImageTask.cancel(true);
		}
		downloadImageTask = new DownloadImagesTask(widthDevice, getActivity(), pLayout);
		downloadImageTask.execute(img);
	}
}
