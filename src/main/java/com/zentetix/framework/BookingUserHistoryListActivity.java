/*
 * An activity that lists the logged-in user's booking history. onCreateContentView sets up the
 * adapter, the retry and pull-to-refresh hooks, and then either finishes the refresh state for a
 * logged user or opens a login screen. onResume, retry and pull call executeThread, which starts a
 * BookingUserHistory task. That task downloads JSON for the user id and session token, parses it
 * into mDataSet, and on the UI thread either installs a new adapter or shows the offline view.
 * isRunningThread is set in onPreExecute and cleared in onPostExecute.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mkh.customdialogs.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.io.IOUtils;

public class BookingUserHistoryListActivity extends ZenteTixListActivity
{
    private BookingUserHistorySimpleAdapter mAdapter;
    private String token = "";
    /**
     * Written only by the task's UI-thread callbacks; executeThread reads it to limit overlapping
     * loads.
     */
    private boolean isRunningThread = false;

    /**
     * The background task replaces this list as a whole rather than changing it in place.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onCreateContentView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Loads only when nothing is loaded yet and a login token exists, so returning to a filled
        // list does not reload it.
        if ((mDataSet == null || mDataSet.size() == 0) && SessionProvider.haveLoginToken(mContext))
        {
            executeThread(true);
        }
    }

    @Override
    public void onCreateContentView()
    {
        super.onCreateContentView();
        setTableHeaderTitle("scheduler");
        // This first adapter wraps the list while it is still empty; each successful load installs
        // a new adapter.
        mAdapter = new BookingUserHistorySimpleAdapter(mContext, mDataSet, mLayoutInflater);
        tvRetry.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Retry shows the progress bar; a pull refresh calls executeThread(false), so no
                // progress bar appears during a pull.
                executeThread(true);
            }
        });

        // The login state is read once here and decides which branch runs at the end of this
        // method.
        final boolean isUserLogged = SessionProvider.haveLoginToken(mContext);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                executeThread(false);
            }
        });

        SwipeDetector swipeDetector = new SwipeDetector();

        mListView.setOnTouchListener(swipeDetector);

        mListView.setSelector(R.drawable.list_selector);
        mListView.setLongClickable(true);
        mListView.setAdapter(mAdapter);
        tableFooter.setVisibility(View.INVISIBLE);

        setListRowDivider();
        // Replaces the "scheduler" title set above with the configured title.
        setTableHeaderTitle(IPConstants.app_settings.get("app_std_booking_list_view_title"));

        // A logged user only has the pull state reset, and loading happens in onResume. An in4you
        // user with no stored "auth_success" is sent to the in4you login; one with a stored value
        // gets neither. Everyone else goes to the standard login.
        if (isUserLogged)
        {
            mPullRefreshListView.onRefreshComplete();
        }
        else
            if (hasInForYouLogin())
            {
                // in4you login user without a stored auth result: open the in4you login
                if (TextUtils.isEmpty(mAppPreference.getString("auth_success")))
                {
                    startInforYouLoginViewActivity();
                }
            }
            else
            {
                startLoginViewActivity();
            }
    }

    private void executeThread(boolean showDialog)
    {
        // Stored in a field so doInBackground can read it.
        haveNet = haveNetConnection();
        // A task starts when none is running, and also whenever the list is empty, even if one is
        // already running.
        if (mDataSet == null || mDataSet.size() <= 0 || !isRunningThread)
        {
            final BookingUserHistory mBookingTask = new BookingUserHistory();
            mBookingTask.setShowDialog(showDialog);

            try
            {
                // From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in
                // parallel instead of on AsyncTask's default serial executor. A rejected
                // submission is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    mBookingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    mBookingTask.execute();
                }
            }
            catch (RejectedExecutionException e)
            {
            }
        }
    }

    @Override
    public void offlineListView()
    {
        // Shows "nodata" when a connection exists, which covers empty results and failed requests,
        // and "nonet" when there is none. It also stops both the progress bar and the pull
        // indicator.
        haveNet = false;
        mListView.setVisibility(View.GONE);
        if (haveNetConnection())
            handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
        else
            handleExceptions(mListView, offlineBody, pBarLayout, "nonet");

        dismissPBar();
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void setVariablesForDataSets()
    {
    }

    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet)
    {
    }

    @Override
    public int getRowLayout()
    {
        return R.layout.booking_user_history_list_row;
    }

    @Override
    public void resetParams()
    {
    }

    private void startInforYouLoginViewActivity()
    {
        final Intent intent = new Intent(mContext, In4YouLoginActivity.class);
        intent.putExtra("fromBookingDetail", false);
        // Asks the in4you login only for a token rather than a full booking-detail flow.
        intent.putExtra("needOnlyToken", true);

        intent.putExtra("image", detailMap.get("image"));

        intent.putExtra(UserData.KEY_TOKEN, token);
        startActivity(intent);
    }

    private void startLoginViewActivity()
    {
        final Intent intent = new Intent(getActivity(), LoginViewActivity.class);
        // Id and isInternalLink are forwarded only when the incoming intent has both.
        if (getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink"))
        {
            intent.putExtra("Id", getIntent().getStringExtra("Id"));
            intent.putExtra("isInternalLink", getIntent().getBooleanExtra("isInternalLink", false));
        }
        intent.putExtra("root_activity", "BookingUserHistoryListActivity");
        intent.putExtra("fromParent", "NO");
        intent.putExtra("image", detailMap.get("image"));
        intent.putExtra(UserData.KEY_TOKEN, token);
        startActivity(intent);
    }

    public class BookingUserHistory extends AsyncTask<Void, Void, Void> implements IAsyncTask
    {
        private boolean showDialog = true;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // onPreExecute already runs on the UI thread, so this runnable runs there at once.
            isRunningThread = true;
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    offlineBody.setVisibility(View.GONE);
                    if (showDialog)
                        showPBar();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // haveNet was captured by executeThread before the task started.
            if (haveNet)
            {
                try
                {
                    final String userid = MainApplication.getResourceDescriptor().getUser_id();
                    final String user_token = SessionProvider.sessionManager(mContext).get(UserData.KEY_TOKEN);

                    // The token is appended only to completeUrl, so the logged requestUrl holds
                    // just the user id.
                    final String requestUrl = "https://api.booking-service.example/v2/getsimplebookinglog.php?userid=" + userid;
                    final String completeUrl = requestUrl + "&token=" + user_token;
                    // the token is left out of the log
                    Log("CALLED URL : " + requestUrl);
                    final URL url = new URL(completeUrl);

                    // run url now.. here..
                    final URLConnection conn = url.openConnection();
                    final InputStream is = conn.getInputStream();
                    final String json = IOUtils.toString(is);
                    // parseJSON may return null; the check below sends both a null list and an
                    // empty one to the offline view.
                    mDataSet = parseJSON(json);

                    is.close();

                    if ((mDataSet != null) && (mAdapter != null) && (mDataSet.size() > 0))
                    {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                dismissPBar();
                                offlineBody.setVisibility(View.GONE);

                                // A fresh adapter is built around the newly assigned list instead
                                // of updating the earlier one.
                                mAdapter = new BookingUserHistorySimpleAdapter(mContext, mDataSet, mLayoutInflater);
                                mListView.setAdapter(mAdapter);
                                mPullRefreshListView.onRefreshComplete();
                                mListView.setVisibility(View.VISIBLE);
                                mPullRefreshListView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                offlineListView();
                            }
                        });
                    }
                }
                catch (MalformedURLException e)
                {
                    // Every failure, including any other exception caught below, ends in the same
                    // offline view as an empty result.
                    postOfflineListView();
                }
                catch (IOException e)
                {
                    postOfflineListView();
                }
                catch (Exception e)
                {
                    postOfflineListView();
                }
            }
            else
            {
                postOfflineListView();
            }

            return null;
        }

        /**
         * doInBackground runs off the UI thread, so view changes are posted through runOnUiThread.
         */
        private void postOfflineListView()
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    offlineListView();
                }
            });
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread after doInBackground, allowing executeThread to start a task
            // again even when the list is not empty.
            isRunningThread = false;
            super.onPostExecute(result);
        }

        /**
         * These IAsyncTask methods return null or do nothing here; the request itself is done in
         * doInBackground.
         */
        @Override
        public String setupRequest()
        {
            return null;
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result)
        {
        }

        @Override
        public String queryRESTurl(Activity activity, final String url, final View eView, final View pBar)
        {
            return null;
        }

        @Override
        public CustomProgressDialog showProgressDialog(CustomProgressDialog p)
        {
            return null;
        }

        @Override
        public void dismissProgressDialog(CustomProgressDialog p)
        {
        }

        public boolean isShowDialog()
        {
            return showDialog;
        }

        /**
         * Must be called before execute, because onPreExecute reads it to decide whether to show
         * the progress bar.
         */
        public void setShowDialog(boolean showDialog)
        {
            this.showDialog = showDialog;
        }
    }
}
