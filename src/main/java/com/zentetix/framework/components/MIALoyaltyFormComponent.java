/*
 * Shows one loyalty award record in eight text fields and an image. onCreateView binds the views
 * and reads the "uniqueid" intent extra before requesting data, and onParamsRequired sends that
 * value as the "uniqid" POST parameter. onDataChanged parses the JSON reply into a map and copies
 * its fields into members, turning award points and status into a string and an int whether they
 * came as numbers or strings. It then fills the views on the UI thread. The parsed values live in
 * fields so that the posted Runnable can read them after onDataChanged returns.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentetix.framework.LazyImageView;
import com.zentetix.framework.Logger;
import com.zentetix.framework.R;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIALoyaltyFormComponent extends MIABaseFragmentComponent {

  // Ui component
  private TextView val1, val2, val3, val4, val5, val6, val7, val8;
  private LazyImageView awardImage;

  // data to show
  private String creation_date, expiration_date, redeem_place, redeem_time, other_infos, award_image, award_name;
  private String award_points;
  /**
   * Holds "" until onCreateView reads the extra; it then holds whatever getString returns, null if
   * the key is absent.
   */
  private String uniqueid = "";
  /**
   * Keeps its previous value, 0 at first, when the reply's status is missing or of another type.
   */
  private int status = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.formlayout, container, false);

    // Ui element
    val1 = (TextView) view.findViewById(R.id.val1);
    val2 = (TextView) view.findViewById(R.id.val2);
    val3 = (TextView) view.findViewById(R.id.val3);
    val4 = (TextView) view.findViewById(R.id.val4);
    val5 = (TextView) view.findViewById(R.id.val5);
    val6 = (TextView) view.findViewById(R.id.val6);
    val7 = (TextView) view.findViewById(R.id.val7);
    val8 = (TextView) view.findViewById(R.id.val8);

    awardImage = (LazyImageView) view.findViewById(R.id.imageView);
    uniqueid = getActivity().getIntent().getExtras().getString("uniqueid");

    super.onCreateView(inflater, container, savedInstanceState);
    onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);

    return view;
  }

  @Override
  public void onUserLogin(HashMap<String, String> session) {
  }

  @Override
  public void onUserLogout() {
  }

  @Override
  public Object onMessageRecived(String component_id, String component_name, Object message) {
    return null;
  }

  @Override
  public void onDataRequired(List<NameValuePair> params, boolean show_loader) {
  }

  @Override
  public void applyStyle(HashMap<String, String> style_params) {

  }

  /*
   * (non-Javadoc)
   * @see com.zentetix.framework.components.MIABaseFragmentComponent#onParamsRequired()
   */
  @Override
  public void onParamsRequired() {
    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    // The key sent is "uniqid", while the extra read in onCreateView is "uniqueid".
    postParams.add(new BasicNameValuePair("uniqid", uniqueid));
    onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), postParams);
  }

  /*
   * (non-Javadoc)
   * @see com.zentetix.framework.components.MIABaseFragmentComponent#onDataChanged(java.lang.String, java.lang.String)
   */
  @Override
  public void onDataChanged(String target_uid, String data) {
    // Gson turns JSON numbers in a raw map into Double and JSON strings into String, which the
    // checks below rely on.
    HashMap<String, Object> value = new Gson().fromJson(data, HashMap.class);

    Object status_obj = value.get("status");
    creation_date = (String) value.get("creation_date");
    expiration_date = (String) value.get("expiration_date");
    redeem_place = (String) value.get("redeem_place");
    redeem_time = (String) value.get("redeem_time");
    other_infos = (String) value.get("other_infos");
    award_image = (String) value.get("award_image");
    award_name = (String) value.get("award_name");

    Object award_points_obj = value.get("award_points");

    // Award points
    if (award_points_obj instanceof Double) {
      award_points = String.valueOf((Double) award_points_obj);
    }
    if (award_points_obj instanceof Float) {
      award_points = String.valueOf(award_points_obj);
    }
    if (award_points_obj instanceof String) {
      award_points = (String) award_points_obj;
    }

    // Status
    if (status_obj instanceof Double) {
      // The cast truncates toward zero: 2.0 gives 2, and the string "3.7" is parsed to 3.7 and
      // gives 3.
      status = (int) ((Double) status_obj).doubleValue();
    }
    if (status_obj instanceof Float) {
      status = (int) ((Float) status_obj).floatValue();
    }
    if (status_obj instanceof String) {
      // A status string that is not a number makes parseDouble throw NumberFormatException out of
      // this method, before any view is updated.
      double tmpstatus = Double.parseDouble((String) status_obj);
      status = (int) tmpstatus;
    }

    try {
      // The catch covers failures in getActivity().runOnUiThread itself; code inside run() is
      // covered only when it runs at once, on the UI thread.
      getActivity().runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // Load values
          val1.setText(Utils.getLoyaltyLabelByStatus(context, status));
          val2.setText(creation_date);
          val3.setText(expiration_date);
          val4.setText(redeem_place);
          val5.setText(redeem_time);
          val6.setText(other_infos);
          val7.setText(award_name);
          val8.setText(new StringBuilder().append(getActivity().getString(R.string.used_points)).append(Utils.parseFloatString(award_points))
              .toString());

          // 70 dp is converted to pixels for the current screen, e.g. 140 px at density 2.0, and
          // used as both width and height for the CDN image URL.
          int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics());
          String url = UrlsFactory.getCdnUrl(award_image, size, size);
          awardImage.loadImage(url, true);
        }
      });
    } catch (Exception e) {
    }

    // Logs the whole parsed map once the view update has been run or posted.
    Logger.logD(MIALoyaltyFormComponent.class.getSimpleName(), value.toString());

  }
}
