/*
 * Shows the detail screen for one course. onCreate reads the course id, location and day extras
 * and starts CourseDetailRestAsyncTask. The task either fetches the course JSON over the network
 * and flattens it with parseDetailJSON, or reads the stored row from the local database. When data
 * is found, it fills detailMap and posts onCreateContentView to the UI thread. onCreateContentView
 * builds every section from detailMap, mSchedules, mTrainers and mGalleryImages, using colors and
 * icons from app_settings. Parsing must finish before the screen is built, because building reads
 * the lists that parsing replaces; onDestroy cancels both background tasks.
 */
package com.zentetix.framework;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen lifecycle: onCreate starts the fetch, the task fills the shared fields, and
 * onCreateContentView renders them on the UI thread.
 */
public final class CourseDetailActivity extends ZenteTixActivity {

    /**
     * Kept so onDestroy can cancel the fetch if the screen closes while it is still running.
     */
    private CourseDetailRestAsyncTask mCourseDetailTask;
    /**
     * Course id taken from the "uniqueid" extra; it goes into the request URL and is passed on to
     * the booking screen.
     */
    private String course_uniqueId = "";
    /**
     * Day label from the "dayOfWeek" extra; it is shown as the date line and forwarded to the
     * booking screen.
     */
    private String dayOfWeek = "";
    /**
     * Location id sent as location_id by setupRequest; onCreate uses the request without location
     * when this is null and the "fromGropView" extra is present.
     */
    private String default_location = "";
    /**
     * Schedule rows from the "activities" JSON array, one string map per row, read by the
     * availability list; each parse replaces the list.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mSchedules;
    /**
     * Trainer rows from the "trainers" JSON array; the offline path resets this to an empty list,
     * so the staff line is hidden there.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mTrainers;
    /**
     * Download of the header picture; any earlier download is cancelled before a new one starts,
     * and onDestroy cancels the current one.
     */
    private DownloadImagesTask downloadImageTask;

    /**
     * Inflates the layout, then starts loading only when a non-blank "uniqueid" extra is present;
     * otherwise no task runs and nothing fills the content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailView = setContentView(R.layout.course_detail_view_layout2, R.id.course_main_scroll_container);
        setScrollView();

        // The location and day extras are read only here, so they stay at their empty-string
        // defaults when "uniqueid" is absent.
        if (in.hasExtra("uniqueid")) {

            course_uniqueId = in.getStringExtra("uniqueid");
            default_location = in.getStringExtra("defaultLocation");
            dayOfWeek = in.getStringExtra("dayOfWeek");

            // Both branches hide the scroll view behind the progress bar; onCreateContentView
            // shows it again once content is built.
            if (course_uniqueId != null && course_uniqueId.trim().length() != 0) {
                // A request from the group view with no defaultLocation uses setupRequestWithoutLocation, which
                // omits location_id and app_version. All other requests send the location.
                if (default_location == null && in.hasExtra("fromGropView")) {
                    showPBar();
                    mScrollView.setVisibility(View.GONE);
                    mCourseDetailTask = new CourseDetailRestAsyncTask(course_uniqueId, true);
                    mCourseDetailTask.run(mCourseDetailTask.setupRequestWithoutLocation());
                } else {
                    showPBar();
                    mScrollView.setVisibility(View.GONE);
                    mCourseDetailTask = new CourseDetailRestAsyncTask(course_uniqueId, true);
                    mCourseDetailTask.run(mCourseDetailTask.setupRequest());
                }
            }
        }
    }

    /**
     * Runs on the UI thread after detailMap is set, and builds the whole screen section by
     * section. A malformed number or a missing resource is caught at the end and shown as the
     * "nodata" state. The progress bar is then dismissed and the scroll view made visible in every
     * case.
     */
    @Override
    public void onCreateContentView() {
        // The navigation title is shown as text only when app_navbar_uses_logo equals "NO",
        // ignoring case; any other value, or a missing key, leaves the title text unset.
        String navTitle = detailMap.get("name");
        int navTitleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color"));
        if(IPConstants.app_settings.containsKey("app_navbar_uses_logo") && IPConstants.app_settings.get("app_navbar_uses_logo").compareToIgnoreCase("NO")==0){
            ableNavText(navTitle, navTitleColor);
        }

        // Each color setting may hold the word "clear" (any case), which maps to
        // Color.TRANSPARENT; any other value goes through ColorParser.
        try {
            if(IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
                bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
            }

            int borderWidth = 2;
            Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
            int borderRadius = 10;
            int backgroundHeaderColor;
            if (IPConstants.app_settings.get("app_std_booking_header_bg_color").equalsIgnoreCase("clear")) {
                backgroundHeaderColor = Color.TRANSPARENT;
            } else {
                backgroundHeaderColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_header_bg_color"));
            }

            int booking_header_text_color;
            if (IPConstants.app_settings.get("app_std_booking_section_header_text_color").equalsIgnoreCase("clear")) {
                booking_header_text_color = Color.TRANSPARENT;
            } else {
                booking_header_text_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_section_header_text_color"));
            }

            if (!IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")) {
                ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
            }
            int textColor;
            if (IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")) {
                textColor = Color.TRANSPARENT;
            } else {
                textColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
            }

            int boxBorderColor = Color.GRAY;
            int borderAlpha = 255;
            int boxBgColor;
            if (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
                boxBgColor = Color.TRANSPARENT;
            } else {
                boxBgColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
            }
            // The alpha setting is a fraction scaled to 0–255 and rounded: "0.5" gives
            // round(127.5) = 128, and "0.8" gives 204. A value that is not a number throws
            // NumberFormatException, which the catch at the end turns into the "nodata" state.
            int alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha")) * 255);
            // The outer scroll container gets a square-cornered box (radius 0); the inner boxes
            // below use the radius of 10.
            GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(0, boxBgColor, boxBorderColor,
                    alpha, borderAlpha, borderWidth, null);
            ScrollView bookingScrollView = (ScrollView) detailView.findViewById(R.id.course_main_scroll_container);
            bookingScrollView.setBackgroundDrawable(lvBg);

            // Offline, a sync bar reports when the cached course was stored, using detailMap's
            // "insertdate".
            if (!haveNet) {
                LinearLayout syncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
                syncLayout.setVisibility(View.VISIBLE);
                syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());
                TextView tvSync = (TextView) syncLayout.findViewById(R.id.tvSync);
                TextView tvSyncDate = (TextView) syncLayout.findViewById(R.id.tvSyncTime);
                tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
                tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());

                String mInsertDate = detailMap.get("insertdate");

                // With no stored date, the bar shows the uncompleted text and a warning icon and
                // hides the time field.
                if (Utils.isEmpty(mInsertDate)) {
                    tvSync.setText(getString(R.string.last_synced_uncompleted));
                    tvSyncDate.setVisibility(View.GONE);

                    AwesomeTextView tvIcon = (AwesomeTextView) syncLayout.findViewById(R.id.tvAlertIcon);
                    tvIcon.setVisibility(View.VISIBLE);
                    tvIcon.setIconByKey("icon_warning_sign");

                } else {
                    tvSync.setText(getString(R.string.last_synced_completed));
                    tvSyncDate.setText(mInsertDate);
                }
            }

            // The title ends up with the section header background color, because that color is
            // applied after the general header color.
            TextView titleTv = (TextView) detailView.findViewById(R.id.title);
            titleTv.setBackgroundColor(backgroundHeaderColor);
            int bg_header_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_section_header_bg_color"));
            titleTv.setBackgroundColor(bg_header_color);
            titleTv.setTextColor(booking_header_text_color);

            titleTv.setText(detailMap.get("name"));
            MIAWebView mText = (MIAWebView) detailView.findViewById(R.id.text);
            // A null "text" value is replaced with an empty page, so the web view still loads.
            String html = (detailMap.get("text") == null)?"":detailMap.get("text");
            mText.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);


            LinearLayout courseDetail = (LinearLayout) detailView.findViewById(R.id.course_detail);
            LinearLayout buttonBookNow = (LinearLayout) detailView.findViewById(R.id.button_book_now);
            // The "full_detail" extra defaults to false; when it is false, the detail box, the
            // book-now button and the calendar and favorites buttons are all hidden.
            if (in.getBooleanExtra("full_detail", false)) {
                GradientDrawable cdBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, boxBorderColor,
                        alpha, borderAlpha, borderWidth, null);
                courseDetail.setBackgroundDrawable(cdBg);
                TableRow courseDetailHeader = (TableRow) detailView.findViewById(R.id.course_detail_title_tablerow_layout);
                GradientDrawable chBg = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, Color.TRANSPARENT,
                        borderWidth, "round_top");
                courseDetailHeader.setBackgroundDrawable(chBg);

                ImageView cdHeaderIcon = (ImageView) detailView.findViewById(R.id.course_detail_header_icon);
                AwesomeTextView cdHeaderTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_header_tvicon);

                // The icon pattern used throughout this method: when hasBookingLabelImage is set,
                // an image icon named by an app_settings key is shown; otherwise a font icon,
                // chosen by key and colored by a settings key, is shown at size 20.
                if (hasBookingLabelImage) {
                    cdHeaderIcon.setVisibility(View.VISIBLE);
                    cdHeaderTvIcon.setVisibility(View.GONE);
                    cdHeaderIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity()));
                } else {
                    cdHeaderIcon.setVisibility(View.GONE);
                    cdHeaderTvIcon.setVisibility(View.VISIBLE);
                    cdHeaderTvIcon.setIconByKey("icon_headline");
                    cdHeaderTvIcon.setIconColorByKey("app_booking_headline_label_color");
                    cdHeaderTvIcon.setIconSize(20);
                }

                TextView cdHeaderTv = (TextView) detailView.findViewById(R.id.course_detail_header_text);
                cdHeaderTv.setTextColor(booking_header_text_color);

                ImageView cdDataIcon = (ImageView) detailView.findViewById(R.id.course_detail_data_icon);
                AwesomeTextView cdDataTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_data_tvicon);

                if (hasBookingLabelImage) {
                    cdDataIcon.setVisibility(View.VISIBLE);
                    cdDataTvIcon.setVisibility(View.GONE);
                    cdDataIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_date_ico"), getActivity()));
                } else {
                    cdDataIcon.setVisibility(View.GONE);
                    cdDataTvIcon.setVisibility(View.VISIBLE);
                    cdDataTvIcon.setIconByKey("icon_date_calendar");
                    cdDataTvIcon.setIconColorByKey("app_booking_headline_label_color");
                    cdDataTvIcon.setIconSize(20);
                }

                TextView cdDataTv = (TextView) detailView.findViewById(R.id.course_detail_data_text);
                cdDataTv.setTextColor(textColor);

                cdDataTv.setText(dayOfWeek);

                ImageView cdHourIcon = (ImageView) detailView.findViewById(R.id.course_detail_hour_icon);

                AwesomeTextView cdHourTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_hour_tvicon);
                if (hasBookingLabelImage) {
                    cdHourIcon.setVisibility(View.VISIBLE);
                    cdHourTvIcon.setVisibility(View.GONE);
                    cdHourIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_hour_ico"), getActivity()));
                } else {
                    cdHourIcon.setVisibility(View.GONE);
                    cdHourTvIcon.setVisibility(View.VISIBLE);
                    cdHourTvIcon.setIconByKey("icon_date_calendar");
                    cdHourTvIcon.setIconColorByKey("app_booking_headline_label_color");
                    cdHourTvIcon.setIconSize(20);
                }

                TextView cdHourTv = (TextView) detailView.findViewById(R.id.course_detail_hour_text);
                cdHourTv.setTextColor(textColor);

                // Time range built by joining the start and stop strings, for example "10:00" and
                // "11:00" give "10:00-11:00".
                cdHourTv.setText(detailMap.get("hour") + "-" + detailMap.get("hour_stop"));

                ImageView cdAreaIcon = (ImageView) detailView.findViewById(R.id.course_detail_area_icon);
                AwesomeTextView cdAreaTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_area_tvicon);
                TextView cdAreaTv = (TextView) detailView.findViewById(R.id.course_detail_area_text);

                if (in.getBooleanExtra("full_detail", true)) {
                    String area = detailMap.get("area");


                    // An empty or missing area hides its icon and text together, so no blank line
                    // remains in the box.
                    if (Utils.isEmpty(area)) {
                        cdAreaIcon.setVisibility(View.GONE);
                        cdAreaTv.setVisibility(View.GONE);
                        cdAreaTvIcon.setVisibility(View.GONE);
                    } else {
                        if (hasBookingLabelImage) {
                            cdAreaIcon.setVisibility(View.VISIBLE);
                            cdAreaTvIcon.setVisibility(View.GONE);
                            cdAreaIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_sala_ico"), getActivity()));
                        } else {
                            cdAreaIcon.setVisibility(View.GONE);
                            cdAreaTvIcon.setVisibility(View.VISIBLE);
                            cdAreaTvIcon.setIconByKey("icon_room");
                            cdAreaTvIcon.setIconColorByKey("app_booking_label_color");
                            cdAreaTvIcon.setIconSize(20);
                        }

                        cdAreaTv.setTextColor(textColor);

                        cdAreaTv.setText(Utils.capitalizeFirstLetters(area));
                    }
                }

                // staff
                ImageView cdStaffIcon = (ImageView) detailView.findViewById(R.id.course_detail_staff_icon);
                AwesomeTextView cdStaffTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_staff_tvicon);
                // The image icon is loaded and set before the trainer check; its intrinsic width
                // also feeds the row-wrap arithmetic below.
                BitmapDrawable staffIcon = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_staff_ico"), getActivity());
                cdStaffIcon.setImageDrawable(staffIcon);

                // With no trainers the staff icon is removed entirely; with trainers, the hidden
                // icon variant is made INVISIBLE instead of GONE.
                if (mTrainers != null && mTrainers.size() > 0) {
                    if(hasBookingLabelImage){
                        cdStaffIcon.setVisibility(View.VISIBLE);
                        cdStaffTvIcon.setVisibility(View.INVISIBLE);
                    }else{
                        cdStaffIcon.setVisibility(View.INVISIBLE);
                        cdStaffTvIcon.setVisibility(View.VISIBLE);
                        cdStaffTvIcon.setIconByKey("icon_staffs");
                        cdStaffTvIcon.setIconColorByKey("app_booking_label_color");
                        cdStaffTvIcon.setIconSize(20);
                    }

                    LinearLayout course_detail_staff_names = (LinearLayout) detailView.findViewById(R.id.course_detail_staff_names);

                    // Trainer names flow left to right into horizontal rows; when a name no longer
                    // fits, a new row is started below. staffLayoutArray holds the rows in order.
                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    ArrayList<LinearLayout> staffLayoutArray = new ArrayList<>();
                    staffLayoutArray.add(layout);
                    course_detail_staff_names.addView(layout);
                    // Remaining horizontal space in pixels for the current row. Because the
                    // finally block runs after the try, the starting value is the device width
                    // minus 20. For example, a width of 720 gives 700.
                    int currentXPocicion = 0;
                    int lastRowIndex = 0;
                    try {
                        currentXPocicion = getDeviceWidth() - staffIcon.getIntrinsicWidth() - 20;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        currentXPocicion = getDeviceWidth() - 20;
                    }
                    // Trainers are deduplicated by "staffid", so a trainer listed several times
                    // gets one button.
                    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> filteredTrainers = ManipulateDataSets.eliminateDuplicates(mTrainers, "staffid");
                    Log("TRAINERS: " + mTrainers.toString());
                    Log("TRAINERS: " + filteredTrainers.toString());

                    for (ConcurrentHashMap<String, String> staff : filteredTrainers) {

                        TextView instructorButton = new TextView(getActivity());
                        instructorButton.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_tomorrow_button_bg_color")));
                        String s = staff.get("name");
                        instructorButton.setText(getResources().getString(R.string.dot) + staff.get("name"));
                        String staffId = staff.get("staffid");
                        instructorButton.setTag(staffId);
                        TextPaint paint = instructorButton.getPaint();
                        // The width is measured from the text paint, not from layout, because the
                        // button has not been laid out yet.
                        int buttonWidth = (int) paint.measureText(instructorButton.getText().toString());
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonParams.rightMargin = 15;
                        buttonParams.bottomMargin = 10;

                        // Each name uses its measured width plus 20. Example: 700 remaining and
                        // names 200 wide give 480, then 260, then 40; the fourth name (40 − 220 <
                        // 0) starts a new row.
                        if (currentXPocicion - buttonWidth - 20 > 0) {

                            currentXPocicion = currentXPocicion - buttonWidth - 20;
                        } else {
                            // The new row is added both to the on-screen container and to
                            // staffLayoutArray, which keeps lastRowIndex pointing at it.
                            layout = new LinearLayout(getActivity());
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            staffLayoutArray.add(layout);
                            course_detail_staff_names.addView(layout);
                            // The new row's space already has this first name's width taken out,
                            // unlike the starting row, which also subtracts the staff icon width.
                            currentXPocicion = getDeviceWidth() - staffIcon.getIntrinsicWidth() - 20 - buttonWidth - 20;
                            lastRowIndex++;
                        }

                        instructorButton.setLayoutParams(buttonParams);
                        // lastRowIndex always points at the row most recently added, so each name goes onto
                        // the current last row.
                        staffLayoutArray.get(lastRowIndex).addView(instructorButton);

                        // The button's tag holds the staffid, and the click handler reads it back
                        // from the view to open that trainer's detail screen.
                        instructorButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String staffId = (String) view.getTag();
                                Intent intent = new Intent(getActivity(), StaffDetailActivity.class);
                                intent.putExtra("uniqueid", staffId);
                                startActivity(intent);
                            }
                        });

                    }


                } else {
                    cdStaffIcon.setVisibility(View.GONE);
                }

                TextView textviewBookNow = (TextView) detailView.findViewById(R.id.textview_book_now);
                // Booking is offered only when at least one of phone, sms or email is non-empty;
                // otherwise the button is hidden.
                if (Utils.isNotEmpty(detailMap.get("phone")) || Utils.isNotEmpty(detailMap.get("sms")) || Utils.isNotEmpty(detailMap.get("email"))) {
                    int buttonBookNowColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));
                    GradientDrawable bookBg = CustomGradientDrawable.getShapedDrawable(borderRadius, buttonBookNowColor,
                            buttonBookNowColor, alpha, borderAlpha, borderWidth, null);
                    buttonBookNow.setBackgroundDrawable(bookBg);
                    textviewBookNow.setTextColor(booking_header_text_color);
                    buttonBookNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The booking screen receives the same course id and day label that
                            // this screen was opened with.
                            Intent intent = new Intent(CourseDetailActivity.this, BookNowActivityOld.class);
                            intent.putExtra("uniqueid", course_uniqueId);


                            intent.putExtra("dayOfWeek", dayOfWeek);
                            startActivity(intent);
                        }

                    });
                } else {
                    buttonBookNow.setVisibility(View.GONE);
                }
            } else {
                courseDetail.setVisibility(View.GONE);
                buttonBookNow.setVisibility(View.GONE);
            }

            LinearLayout courseAvailability = (LinearLayout) detailView.findViewById(R.id.course_availability);
            // Availability is built only online, and only when the parse produced at least one
            // schedule row.
            if (haveNet && mSchedules != null && mSchedules.size() > 0) {
                GradientDrawable caBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, boxBorderColor,
                        alpha, borderAlpha, borderWidth, null);
                courseAvailability.setBackgroundDrawable(caBg);
                TableRow courseAvailabilitylHeader = (TableRow) detailView.findViewById(R.id.course_availability_title_tablerow_layout);
                GradientDrawable cahBg = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, Color.TRANSPARENT,
                        borderWidth, "round_top");
                courseAvailabilitylHeader.setBackgroundDrawable(cahBg);
                ImageView caHeaderIcon = (ImageView) detailView.findViewById(R.id.course_availability_title_icon);
                AwesomeTextView caHeaderTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_availability_title_tvicon);

                if (hasBookingLabelImage) {
                    caHeaderIcon.setVisibility(View.VISIBLE);
                    caHeaderTvIcon.setVisibility(View.GONE);
                    caHeaderIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity()));
                } else {
                    caHeaderIcon.setVisibility(View.GONE);
                    caHeaderTvIcon.setVisibility(View.VISIBLE);
                    caHeaderTvIcon.setIconByKey("icon_headline");
                    caHeaderTvIcon.setIconColorByKey("app_booking_headline_label_color");
                    caHeaderTvIcon.setIconSize(20);
                }
                TextView caHeaderTv = (TextView) detailView.findViewById(R.id.course_availability_title_text);
                caHeaderTv.setTextColor(booking_header_text_color);

                // expandable list for long list of availability
                ExpandableListView expandbleList = (ExpandableListView) detailView.findViewById(R.id.daysExpandableListView);
                expandbleList.setGroupIndicator(null);
                expandbleList.setClickable(true);
                expandbleList.setVisibility(View.VISIBLE);
                // hide divider
                expandbleList.setDivider(new ColorDrawable(Color.TRANSPARENT));
                GradientDrawable ldBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, boxBorderColor,
                        alpha, borderAlpha, 1, null);
                expandbleList.setBackgroundDrawable(ldBg);

                // Group Items
                HashMap<String, String> groupItemMap = new HashMap<String, String>();
                // groupItem holds the day names in list order; childItem holds, at the same index,
                // the list of time rows for that day.
                ArrayList<Object> groupItem = new ArrayList<Object>();
                // Child Items
                ArrayList<Object> childItem = new ArrayList<Object>();

                // getWeekdays returns an array indexed by Calendar day constants, with index 1 as
                // Sunday and index 0 unused. That is why the code adds 1 to the "weekday" value.
                String[] weekdaysTemp = new DateFormatSymbols(Locale.getDefault()).getWeekdays();

                Iterator<ConcurrentHashMap<String, String>> scheduleIterator = mSchedules.iterator();
                while (scheduleIterator.hasNext()) {// start reading hour intervals
                    ConcurrentHashMap<String, String> schedule = scheduleIterator.next();
                    int weekday = Integer.parseInt(schedule.get("weekday")); // start reading days
                    // Example: a weekday of "2" reads index 3, which is Tuesday in an English
                    // locale. The map is keyed by the weekday string, so several rows on the same
                    // day collapse into one group.
                    String weekday_temp = Utils.capitalizeFirstLetters(weekdaysTemp[weekday + 1]);

                    groupItemMap.put(weekday + "", weekday_temp);


                }

                // The TreeMap orders groups by key string; for single-digit weekdays 0 to 6 this
                // matches numeric order, so Sunday comes first.
                TreeMap<String, String> sortedWeekdayList = new TreeMap<String, String>(groupItemMap);

                for (Map.Entry<String, String> entry : sortedWeekdayList.entrySet()) {
                    // as a last step on reading days
                    // add group item
                    groupItem.add(entry.getValue()); //add day name to current position
                    // For each day, every schedule row is scanned again and matched by its day
                    // name, which collects all of that day's time slots.
                    ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();
                    Iterator<ConcurrentHashMap<String, String>> scheduleIterator2 = mSchedules.iterator();
                    while (scheduleIterator2.hasNext()) {// start reading hour intervals
                        ConcurrentHashMap<String, String> item = scheduleIterator2.next();
                        String capitalizeString = Utils.capitalizeFirstLetters(weekdaysTemp[Integer.parseInt(item.get("weekday")) + 1]);
                        if (entry.getValue().equals(capitalizeString)) { // match day
                            HashMap<String, String> childMap = new HashMap<String, String>();
                            // A row without an "hour" key gets no "title" entry, only a subtitle.
                            if (item.containsKey("hour"))
                                childMap.put("title", item.get("hour") + " - " + item.get("hour_stop"));
                            try {
                                // The subtitle is the row's area, or an empty string when the area
                                // is missing.
                                if (item.containsKey("area") && item.get("area") != null) {
                                    childMap.put("subtitle", item.get("area"));

                                } else {
                                    childMap.put("subtitle", "");
                                }


                            } catch (Exception e) {
                                childMap.put("subtitle", "");
                            }
                            // add all children in hashmaps and put them in correct arraylist attached to
                            // the right day
                            child.add(childMap);

                        }
                    }
                    childItem.add(child);
                }

                // The adapter receives the parallel group and child lists; their order decides how
                // days and slots appear.
                CourseBookingExpandableAdapter expandableAdapter = new CourseBookingExpandableAdapter(getActivity(),
                        groupItem, childItem);
                expandbleList.setAdapter(expandableAdapter);

                // set default size not to get nested scrollable
                ViewGroup.LayoutParams params = expandbleList.getLayoutParams();
                // Initial height fits only the collapsed groups, at 48 dp each. Example: 3 days at
                // density 2 gives 288 px plus top and bottom padding.
                params.height = (int) (expandbleList.getPaddingTop() + (48 * density) * expandbleList.getExpandableListAdapter().getGroupCount() + expandbleList.getPaddingBottom());
                expandbleList.setLayoutParams(params);


                final ExpandableListAdapter expListAdapter = expandbleList.getExpandableListAdapter();

                expandbleList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // On expand, 44 dp per child is added to the current measured height.
                        // Example: 3 children at density 2 adds 264 px.
                        int totalHeight = expandbleList.getHeight();
                        totalHeight += (int) (44 * density * expListAdapter.getChildrenCount(groupPosition));
                        ViewGroup.LayoutParams params = expandbleList.getLayoutParams();
                        params.height = totalHeight;
                        expandbleList.setLayoutParams(params);
                        expandbleList.requestLayout();

                    }
                });

                expandbleList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        // On collapse, 40 dp per child is subtracted from the current height.
                        // Example: 3 children at density 2 removes 240 px.
                        int totalHeight = expandbleList.getHeight();
                        totalHeight -= (int) (40 * density * expListAdapter.getChildrenCount(groupPosition));
                        ViewGroup.LayoutParams params = expandbleList.getLayoutParams();
                        params.height = totalHeight;
                        expandbleList.setLayoutParams(params);
                        expandbleList.requestLayout();

                    }
                });


            } else {
                courseAvailability.setVisibility(View.GONE);
            }

            LinearLayout addToCalendar = (LinearLayout) detailView.findViewById(R.id.add_to_calendar_button);
            LinearLayout addToFavorites = (LinearLayout) detailView.findViewById(R.id.add_to_favorites_button);
            // The calendar and favorites buttons, like the detail box, depend on the "full_detail"
            // extra.
            if (in.getBooleanExtra("full_detail", false)) {


                GradientDrawable addToCalendarBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor,
                        boxBorderColor, alpha, borderAlpha, borderWidth, null);
                addToCalendar.setBackgroundDrawable(addToCalendarBg);
                ImageView addToCalendarIcon = (ImageView) detailView.findViewById(R.id.add_to_calendar_icon);
                AwesomeTextView addToCalendarTvIcon = (AwesomeTextView) detailView.findViewById(R.id.add_to_calendar_tvicon);


                if (hasBookingLabelImage) {
                    addToCalendarIcon.setVisibility(View.VISIBLE);
                    addToCalendarTvIcon.setVisibility(View.GONE);
                    addToCalendarIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_add_calendar_svc_ico"), getActivity()));
                } else {
                    addToCalendarIcon.setVisibility(View.GONE);
                    addToCalendarTvIcon.setVisibility(View.VISIBLE);
                    addToCalendarTvIcon.setIconSize(20);
                    addToCalendarTvIcon.setIconByKey("icon_add");
                    addToCalendarTvIcon.setIconColorByKey("app_booking_label_color");

                }

                TextView addToCalendarTv = (TextView) detailView.findViewById(R.id.add_to_calendar_text);
                addToCalendarTv.setTextColor(textColor);


                // These values are captured now, so the click handlers use the course as it was
                // rendered, even if detailMap is reassigned later.
                final String id = detailMap.get("uniqueid");
                final String name = detailMap.get("name");
                final String description = detailMap.get("text");
                final String hourStart = detailMap.get("hour");
                final String hourStop = detailMap.get("hour_stop");
                // The event date is today plus the "dayPosition" extra in days. For example, 2
                // means two days from now, and a missing extra means today.
                Calendar prepareCal = Calendar.getInstance();
                prepareCal.setTime(new Date());
                prepareCal.add(Calendar.DAY_OF_YEAR, in.getIntExtra("dayPosition", 0));


                // The yyyy-MM-dd string is what TimeDateUtils.prepareDateToCalendar combines with
                // the hour strings to get epoch milliseconds.
                SimpleDateFormat prepareFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                final String date = prepareFormatDate.format(prepareCal.getTime());

                addToCalendar.setOnClickListener(new View.OnClickListener() {//Add in device calendar on click

                    public void onClick(View v) {

                        // check to prevent multiple saves in device calendar
                        long startTime = TimeDateUtils.prepareDateToCalendar(date, hourStart);
                        // Equal start and stop times, such as a missing or unparsed stop hour,
                        // trigger the fallback duration below. Two hours is 7,200,000 ms.
                        long endTime = TimeDateUtils.prepareDateToCalendar(date, hourStop);
                        if (startTime == endTime) {
                            // assume that activity will last 2 hours
                            endTime = startTime + 2 * 60 * 60 * 1000;
                        }
                        // eventExists matches on the same title and the same calendar day as the
                        // start time, so a second click on the same course and day shows the
                        // "exists" toast instead.
                        if (!eventExists(startTime, endTime, name)) {

                            // These values are used only for the direct insert, which happens when
                            // no app handles the insert intent.
                            ContentValues cv = new ContentValues();
                            // The direct insert writes into calendar id 1.
                            cv.put(CalendarContract.Events.CALENDAR_ID, 1);
                            cv.put(CalendarContract.Events.TITLE, name);
                            cv.put(CalendarContract.Events.DESCRIPTION, description);
                            cv.put(CalendarContract.Events.DTSTART, startTime);
                            cv.put(CalendarContract.Events.DTEND, endTime);
                            cv.put(CalendarContract.Events.ALL_DAY, 0);   // 0 for false, 1 for true
                            cv.put(CalendarContract.Events.HAS_ALARM, 1); // 0 for false, 1 for true

                            Uri acitivitiesUri = CalendarContract.Events.CONTENT_URI;

                            // Preferred path: hand the event to a calendar app, which lets the
                            // user confirm or edit it before saving.
                            Intent calIntent = new Intent(Intent.ACTION_INSERT)
                                    .setType("vnd.android.cursor.item/event")
                                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                                    .putExtra(CalendarContract.Events.ALL_DAY, false)
                                    .putExtra(CalendarContract.Events.TITLE, name)
                                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                                    .putExtra(CalendarContract.Events.ALL_DAY, 0)
                                    .putExtra(CalendarContract.Events.HAS_ALARM, 1);

                            // Resolving activities first decides between opening a calendar app
                            // and writing to the provider directly.
                            PackageManager packageManager = getPackageManager();
                            List<ResolveInfo> list = packageManager.queryIntentActivities(calIntent, 0);


                            try {
                                // When no app can handle the intent, the event is written straight
                                // through the content resolver and a success toast is shown.
                                if (list.size() == 0) { // if there is no application then ...

                                    getContentResolver().insert(acitivitiesUri, cv);
                                    addedToCalendarToast();

                                } else {
                                    CourseDetailActivity.this.startActivity(calIntent);

                                }
                            } catch (Exception e) {
                                // Any failure in either path, such as a provider error or missing
                                // permission, ends in the error toast.
                                errorToAddCalendarToast();
                            }

                        } else {
                            existsInCalendarToast();
                        }
                    }
                });


                // ADD_TO_FAVORITES_BUTTON
                GradientDrawable addToFavoritesBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor,
                        boxBorderColor, alpha, borderAlpha, borderWidth, null);
                addToFavorites.setBackgroundDrawable(addToFavoritesBg);
                ImageView addToFavoritesIcon = (ImageView) detailView.findViewById(R.id.add_to_favorites_icon);
                AwesomeTextView addToFavoritesTvIcon = (AwesomeTextView) detailView.findViewById(R.id.add_to_favorites_tvicon);


                if (hasBookingLabelImage) {
                    addToFavoritesIcon.setVisibility(View.VISIBLE);
                    addToFavoritesTvIcon.setVisibility(View.GONE);
                    addToFavoritesIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_favorites_svc_ico"), getActivity()));
                } else {
                    addToFavoritesIcon.setVisibility(View.GONE);
                    addToFavoritesTvIcon.setVisibility(View.VISIBLE);
                    addToFavoritesTvIcon.setIconSize(20);
                    addToFavoritesTvIcon.setIconByKey("icon_star");
                    addToFavoritesTvIcon.setIconColorByKey("app_booking_label_color");

                }

                TextView addToFavoritesTv = (TextView) detailView.findViewById(R.id.add_to_favorites_text);

                addToFavoritesTv.setTextColor(textColor);


                // The course is stored under the "courses" category; addFavorites returning false
                // is reported as already being a favorite.
                addToFavorites.setOnClickListener(new View.OnClickListener() { //Add to favorites on click
                    public void onClick(View v) {

                        String categoryCourse = "courses";
                        if (mDatabaseHelper.addFavorites(id, categoryCourse)) {
                            addedToFavToast();

                        } else {
                            existedInFavToast();
                        }

                    }

                });


            } else {
                addToCalendar.setVisibility(View.GONE);
                addToFavorites.setVisibility(View.GONE);
            }

            LinearLayout galleryContainer = (LinearLayout) detailView.findViewById(R.id.gallery_container);
            GradientDrawable cgBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, boxBorderColor,
                    alpha, borderAlpha, borderWidth, null);
            galleryContainer.setBackgroundDrawable(cgBg);
            LinearLayout gallery_header = (LinearLayout) detailView.findViewById(R.id.gallery_header);
            GradientDrawable cghBg = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, Color.TRANSPARENT,
                    borderWidth, "round_top");
            gallery_header.setBackgroundDrawable(cghBg);
            TextView cgHeaderTv = (TextView) detailView.findViewById(R.id.gallery_header_title);
            cgHeaderTv.setTextColor(booking_header_text_color);
            // The gallery box is hidden when mGalleryImages is null or empty; otherwise one
            // thumbnail is added for each image name.
            if (mGalleryImages != null) {
                if (mGalleryImages.size() > 0) {

                    int idx = 0;

                    LinearLayout gallery_thumbs = (LinearLayout) detailView.findViewById(R.id.gallery_thumbs);

                    for (String imageName : mGalleryImages) {

                        // Each thumbnail is a 50 dp square with a 5 px right margin, added before
                        // its image loads.
                        final ImageView imageView = new ImageView(getActivity());
                        android.widget.LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                                (int) (50 * density), (int) (50 * density));
                        imageViewLayoutParams.rightMargin = 5;
                        imageView.setLayoutParams(imageViewLayoutParams);
                        // The view id is the image's index in mGalleryImages, which the click
                        // handler sends as "imageNumber" so the pager opens at that picture.
                        imageView.setId(idx);
                        gallery_thumbs.addView(imageView);

                        // set proper path with user_id and screen dimensions
                        String previewImageUrl = (
                                IPConstants.app_settings.get("base_cdn")
                                        + MainApplication.getResourceDescriptor().getUser_id()
                                        + "/" + IPConstants.app_settings.get("app_std_table_row_image_width")
                                        + "x"
                                        + IPConstants.app_settings.get("app_std_table_row_image_height")
                                        + "c"
                                        + "/"
                                        + imageName);

                        // Example URL: width and height settings of 100 and image "a.jpg" give
                        // base_cdn + user id + "/100x100c/a.jpg". The loader options show the app
                        // icon for an empty URI, wait 500 ms before loading, and cache on disk but
                        // not in memory.
                        final BitmapDrawable appIcon = ImageUtils.getAppIcon(mContext);
                        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(appIcon).delayBeforeLoading(500)
                                .cacheInMemory(false).cacheOnDisc(true).build();


                        // The loading and progress listeners have empty bodies, so the loader's
                        // own handling decides what a failed thumbnail shows.
                        imageLoader.displayImage(previewImageUrl, imageView, options, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                        }, new ImageLoadingProgressListener() {

                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }

                        });
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(getActivity(), PhotoGalleryViewPagerActivity.class);
                                intent.putExtra("imageList", mGalleryImages);
                                // The full list goes along with the tapped index, so the pager can
                                // page through every gallery image.
                                intent.putExtra("imageNumber", imageView.getId());
                                startActivity(intent);
                            }
                        });
                        idx++;
                    }
                } else {
                    galleryContainer.setVisibility(View.GONE);
                }
            } else {
                galleryContainer.setVisibility(View.GONE);
            }

            // image section
            LinearLayout pLayout = (LinearLayout) detailView.findViewById(R.id.id_progressBar);
            // Online, the progress layout is shown and the picture hidden until its download
            // finishes; offline, both are hidden.
            mPic = (ImageView) detailView.findViewById(R.id.pic);
            if (haveNet) {
                pLayout.setVisibility(View.VISIBLE);
            } else {
                pLayout.setVisibility(View.GONE);
                mPic.setVisibility(View.GONE);
            }
            if (pLayout.getVisibility() == View.VISIBLE) {
                mPic.setVisibility(View.GONE);
            }

            // The device width sizes the picture request, so the CDN returns an image as wide as
            // the screen. The "x0" lets the height follow.
            widthDevice = getDeviceWidth();
                /*
				 * get the process to Load the image on separate thread. It will load it into the image view
				 */
            if (
                    detailMap != null
                            && detailMap.get("image") != null
                            && detailMap.get("image").length() > 0
                            && haveNet
                    ) {

                // Example: a device width of 1080 and image "c.jpg" give base_cdn + user id +
                // "/1080x0/c.jpg". The URL is stored in the view's tag, and the task is given the
                // view, not the URL.
                String imageUrl = IPConstants.app_settings.get("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + widthDevice + "x0/" + detailMap.get("image");
                mPic.setTag(imageUrl);
                // Cancelling any earlier download means only one picture task targets mPic at a
                // time, for example when this method runs again.
                if (downloadImageTask != null) {
                    downloadImageTask.cancel(true);
                }
                downloadImageTask = new DownloadImagesTask(widthDevice, getActivity(), pLayout);
                downloadImageTask.execute(new ImageView[]{mPic});
            } else {

                pLayout.setVisibility(View.GONE);
                mPic.setVisibility(View.GONE);
            }

        } catch (NumberFormatException e) {
            // Parse errors from the settings, such as the alpha or border radius values, end up
            // here and switch the screen to the "nodata" state.
            e.printStackTrace();
            handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
        }
        // These run after both success and the caught errors, so the progress bar is gone and the
        // scroll view visible either way.
        dismissPBar();
        mScrollView.setVisibility(View.VISIBLE);


    }

    /**
     * Scans every event in the device calendar for one with the same title whose start falls on
     * the same calendar day as start; end is not compared.
     */
    private boolean eventExists(long start, long end, String title) {
        boolean exists = false;

        // Only the title at column 1 and the start time at column 3 of this projection are read in
        // the loop.
        Cursor cursorCal = getActivity().getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                new String[]{"calendar_id", "title", "description", "dtstart", "dtend",
                        "eventLocation"}, null, null, null);
        // The loop runs getCount times and moves forward once per pass, so each row is visited
        // once; an empty calendar skips the loop and returns false.
        cursorCal.moveToFirst();
        String CNames[] = new String[cursorCal.getCount()];

        // the following loop iterates through all existing calendar events and compares these values
        // to "title" and "start" time. Title is the name of the course and start time should be identical to
        // the actual date (not the time) in the calendar event.
        for (int i = 0; i < CNames.length; i++) {

            // dtstart is stored as text in epoch milliseconds. Both values are reduced to a date
            // by TimeDateUtils.getDate, so any time on the same day counts as a match.
            if ((cursorCal.getString(1) != null && cursorCal.getString(1).equals(title)) && (TimeDateUtils.getDate(Long.parseLong(cursorCal.getString(3))).equals(TimeDateUtils.getDate(start)))) {
                exists = true;
                break;
            }
            cursorCal.moveToNext();

        }

        return exists;
    }

    /**
     * Called from the background task with the response body; its result becomes detailMap, and it
     * sets mSchedules and mTrainers as side effects.
     */
    @Override
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String json) {
        // Flattens the course object into one string map. "activities" becomes mSchedules and
        // "trainers" mTrainers, replaced on each parse. "gallerypreview" entries are appended to mGalleryImages, which
        // this method does not clear. On success the list holds exactly one map. On any failure
        // the "nodata" state is shown and null is returned.
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        try {
            // Keys are visited in the order the JSON object's iterator gives them.
            JSONObject jObject = new JSONObject(json);
            Iterator<String> keys = jObject.keys();
            ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
            while (keys.hasNext()) {
                String currentKey = keys.next();
                // All other keys are copied as strings through optString, so a nested object or
                // array value is stored as its JSON text.
                if (!currentKey.equals("activities") && !currentKey.equals("gallerypreview") && !currentKey.equals("trainers")) {
                    dataMap.put(currentKey, jObject.optString(currentKey));
                } else {
                    if (currentKey.equals("activities")) {
                        // A new list is made before filling, so rows from an earlier parse do not
                        // carry over.
                        mSchedules = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
                        JSONArray mJSONSchedules = jObject.getJSONArray("activities");
                        for (int i = 0; i < mJSONSchedules.length(); i++) {
                            JSONObject innerJObject = mJSONSchedules.getJSONObject(i);
                            Iterator<String> innerKeys = innerJObject.keys();
                            ConcurrentHashMap<String, String> scheduleMap = new ConcurrentHashMap<String, String>();
                            while (innerKeys.hasNext()) {
                                String currentInnerKey = innerKeys.next();
                                scheduleMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                            }
                            mSchedules.add(scheduleMap);
                        }
                    }

                    if (currentKey.equals("trainers")) {
                        mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
                        JSONArray mJSONTrainers = jObject.getJSONArray("trainers");
                        for (int i = 0; i < mJSONTrainers.length(); i++) {
                            JSONObject innerJObject = mJSONTrainers.getJSONObject(i);
                            Iterator<String> innerKeys = innerJObject.keys();
                            ConcurrentHashMap<String, String> trainerMap = new ConcurrentHashMap<String, String>();
                            while (innerKeys.hasNext()) {
                                String currentInnerKey = innerKeys.next();
                                trainerMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                            }
                            mTrainers.add(trainerMap);
                        }
                    }

                    // Each entry is read with optString, so an entry that is not a string is added
                    // as its string form.
                    if (currentKey.equals("gallerypreview")) {
                        JSONArray mJSONGalleryImages = jObject.getJSONArray("gallerypreview");

                        int i = 0;
                        for (i = 0; i < mJSONGalleryImages.length(); i++) {
                            String innerItem = mJSONGalleryImages.optString(i);
                            // mGalleryImages is not cleared here, so repeated parses keep
                            // appending to it.
                            mGalleryImages.add(innerItem);
                        }
                    }
                }
            }
            // Even a course with no plain keys yields one map here, so the caller sees a list of
            // size one.
            mDetailData.add(dataMap);

            return mDetailData;
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
        }

        return null;
    }

    /**
     * Cancels the fetch and the picture download so neither works for a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        if (mCourseDetailTask != null)
            mCourseDetailTask.cancel(true);
        if (downloadImageTask != null)
            downloadImageTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Ends the analytics session that onStart registers; the two calls pair across each visible
     * period.
     */
    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /**
     * Registers the analytics session each time the screen becomes visible; onStop ends it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerFlurryAgent(mContext);
    }

    /**
     * Background loader for the course: online it fetches and parses the REST response; offline it
     * reads the cached course row. Either way it posts onCreateContentView to the UI thread once
     * detailMap has data.
     */
    private class CourseDetailRestAsyncTask extends AsyncTask {

        private String courseUniqueId = "";

        /**
         * The showDialog argument is not forwarded; the superclass always receives false.
         */
        CourseDetailRestAsyncTask(String uniqueID, boolean showDialog) {
            super(CourseDetailActivity.this.getActivity(), false);
            courseUniqueId = uniqueID;
        }

        /**
         * Errors at any step are caught and shown as the "nodata" state, and the method returns
         * null in every case.
         */
        @Override
        protected Void doInBackground(String... urls) {
            Cursor c = null;
            try {
                // The network check selects the source; haveNet is also read later by
                // onCreateContentView to choose which sections to show.
                if (haveNet) {
                    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = parseDetailJSON(queryRESTurl(getActivity(),
                            urls[0], offlineBody, pBarLayout));
                    // detailMap is reset to an empty map first, so a failed or empty parse leaves
                    // no data from an earlier course.
                    detailMap = new ConcurrentHashMap<String, String>();
                    if (bookingData != null && bookingData.size() > 0) {
                        detailMap = bookingData.get(0);
                        // The UI is built on the main thread while this thread goes on to save the
                        // parsed course into the local database.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                onCreateContentView();
                            }
                        });
                        // The parsed course and its gallery list are stored in the "app_courses"
                        // table, which the offline path reads back.
                        mDatabaseHelper.createOrUpdate(bookingData, mGalleryImages,
                                "app_courses","yes");
                    } else {
                        handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
                    }
                } else {
                    // Offline there is no trainer data, so the list is emptied and the staff line
                    // is hidden.
                    mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
                    if (courseUniqueId != null && courseUniqueId.trim().length() != 0) {
                        // A blank id skips the lookup, leaving the cursor null before it reaches
                        // manageCursor.
                        c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_COURSES, courseUniqueId);
                        // A cursor with no rows means the course is not cached; no content is
                        // posted and the progress bar stays until onPostExecute.
                        if (c.moveToFirst()) {
                            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = converter(c);
                            if (bookingData != null && bookingData.size() > 0) {
                                detailMap = bookingData.get(0);
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        onCreateContentView();
                                    }
                                });
                            } else {
                                handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
                            }
                        }
                    }
                    // The cursor is passed to manageCursor only on the offline path; an exception
                    // thrown earlier skips this call.
                    Utils.manageCursor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background work and dismisses the progress bar, even
         * when no content was posted.
         */
        @Override
        protected void onPostExecute(Void unusedresult) {
            super.onPostExecute(unusedresult);

            dismissPBar();

        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

        }

        /**
         * Builds the request for one course at one location. Example: location "5" and id "abc"
         * append "&location_id=5&uniqid=abc&app_version=2" to the "getcourses" base URL.
         */
        @Override
        public String setupRequest() {
            // The "&" prefixes assume the base URL already ends in a query string.
            final StringBuilder sb = new StringBuilder(String.valueOf(getBaseUrl("getcourses")));
            sb.append("&location_id=").append(default_location);
            sb.append("&uniqid=").append(course_uniqueId);
            sb.append("&app_version=2");

            return sb.toString();
        }

        /**
         * Same request without location_id and app_version; for id "abc" it appends only
         * "&uniqid=abc".
         */
        public String setupRequestWithoutLocation() {
            final StringBuilder sb = new StringBuilder(String.valueOf(getBaseUrl("getcourses")));
            sb.append("&uniqid=").append(course_uniqueId);

            return sb.toString();
        }
    }
}
