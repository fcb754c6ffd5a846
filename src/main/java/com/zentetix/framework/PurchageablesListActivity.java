/*
 * Shows a list of purchasable products, loaded either from a URL carried in the launching intent's
 * controller arguments or from a list passed in the intent. onCreate calls onCreateContentView,
 * which stores the URL in preferences and wires up retry, pull-to-refresh and row clicks. It then
 * either runs PurchageAblesAsyncTask or hands the passed list straight to onPrePostExecute. The
 * task fetches the URL in the background, then on the UI thread parseJSONWithMultiProducts refills
 * productsArray and onPrePostExecute binds it to the adapter or shows the "nodata" state. Tapping
 * a row opens VoucherPaymentDetailActivity with that product and closes this screen.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PurchageablesListActivity extends ZenteTixListActivity {

	/**
	 * The list the screen currently shows; row clicks index into it. After a network load it is
	 * the same object as productsArray, because onPrePostExecute is handed productsArray.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> products = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	;
	/**
	 * Filled by parseJSONWithMultiProducts, or replaced with the intent's "listdata" when that
	 * extra is present.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> productsArray = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	;
	private PuchagesableProductsAdapter productsAdapter;
	private PurchageAblesAsyncTask purchageAblesTask;

	/**
	 * Read from the "task" extra; when it is non-empty, onResume closes the screen if no login
	 * token is stored.
	 */
	private String task;
	
	public HashMap<String, ArrayList<String>> mPaymentMethods = new HashMap<String, ArrayList<String>>();
	public ArrayList<String> mMethodsArray = new ArrayList<String>();

	@Override
	protected void onResume() {
		if (!SessionProvider.haveLoginToken(mContext))
			if (task != null && task.length() > 0)
				finish();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; because it is true, onCreateContentView later adds its own
		// TextView header to the list.
		skipTraditionalHeader = true;
		super.onCreate(savedInstanceState);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		try {
			// A missing extras bundle throws here and is ignored, leaving task null.
			task = this.getIntent().getExtras().getString("task");
		} catch (Exception e) {

		}
		try {
			// The products URL comes with the controller that opens the list.
			mAppPreference.putString("detail_view_url", new JSONObject(in.getStringExtra("controller_args")).getString("detail_view_url"));
		} catch (Exception e) {
		}
		try {
			row = getRowLayout();

			// The custom background image is loaded only when that app setting exists.
			if (IPConstants.app_settings.containsKey("app_custom_staff_bg"))
				bgContainer.loadImage(
						IPConstants.app_settings.get("app_custom_staff_bg"),
						true, null);

			if (wantGPS && mappa != null) {
				mappa.setVisibility(View.GONE);
			}
			if (spinner != null) {
				spinner.setVisibility(View.GONE);
			}

			// Retry reloads only when a network connection exists. Any running task is cancelled
			// first, so only the new task delivers results.
			tvRetry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (haveNetConnection()) {
							haveNet = true;
							genericLoad = true;
							ptrTriggered = false;
							if (offlineBody != null)
								offlineBody.setVisibility(View.GONE);
							if (pBarLayout != null)
								showPBar();
							if (purchageAblesTask != null)
								purchageAblesTask.cancel(true);
							purchageAblesTask = new PurchageAblesAsyncTask(
									genericLoad);
							purchageAblesTask
									.run(purchageAblesTask.setupRequest());
						} else
							haveNet = false;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			// Each header style is applied only when its app setting exists. A non-numeric text
			// size makes Float.valueOf throw NumberFormatException, which the outer catch turns
			// into the "nodata" state.
			if (skipTraditionalHeader) {
				TextView tvHeader = new TextView(mContext);
				tvHeader.setText(getString(R.string.list_of_products_header));
				tvHeader.setPadding(10, 10, 10, 10);
				if (IPConstants.app_settings
						.containsKey("app_std_purchageable_header_text_font")) {
					Typeface tvSubtitleTypeface = FontManager.getInstance(
							mContext).getFont(
							IPConstants.app_settings
									.get("app_std_purchageable_header_text_font"));
					tvHeader.setTypeface(tvSubtitleTypeface);
				}
				if (IPConstants.app_settings
						.containsKey("app_std_purchageable_header_text_size"))
					tvHeader.setTextSize(Float
							.valueOf(IPConstants.app_settings
									.get("app_std_purchageable_header_text_size"))
							.floatValue());
				if (IPConstants.app_settings
						.containsKey("app_std_purchageable_header_text_color"))
					tvHeader.setTextColor(ColorParser
							.parseColor(IPConstants.app_settings
									.get("app_std_purchageable_header_text_color")));
				if (IPConstants.app_settings
						.containsKey("app_std_purchageable_header_bg_color"))
					tvHeader.setBackgroundColor(ColorParser
							.parseColor(IPConstants.app_settings
									.get("app_std_purchageable_header_bg_color")));
				// This header row shifts click positions, which the item click handler corrects
				// with getHeaderViewsCount.
				mListView.addHeaderView(tvHeader);
			}

			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {

								String label = DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								// resetParams sets ptrTriggered and genericLoad to true before the
								// new task is created.
								resetParams();
								if (purchageAblesTask != null)
									purchageAblesTask.cancel(true);
								purchageAblesTask = new PurchageAblesAsyncTask(
										genericLoad);
								purchageAblesTask
										.run(purchageAblesTask.setupRequest());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});

			if (tableFooter != null)
				tableFooter.setVisibility(View.GONE);

			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					try {
						// position minus the list's header rows
						ConcurrentHashMap<String, String> selectedProduct = products
								.get(position - mListView.getHeaderViewsCount());
						HashMap<String, String> prod = ManipulateDataSets
								.converConcurrentMapToMap(selectedProduct);

						Intent intent = new Intent(mContext,
								VoucherPaymentDetailActivity.class);
						intent.putExtra("itemMap", prod);

						// The parser stores payment_methods as the JSON array's text, so brackets,
						// quotes and underscores are stripped here. For example,
						// ["credit_card","paypal"] becomes creditcard,paypal. If a product lacks
						// the key, get returns null and the resulting exception is caught, so
						// nothing opens.
						String payment_method = selectedProduct
								.get("payment_methods").replaceAll("\\[", "")
								.replaceAll("\\]", "").replaceAll("\"", "")
								.replaceAll("\\_", "");
						intent.putExtra("task", payment_method);

						startActivity(intent);
						// This list screen closes once the detail screen is started.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			genericLoad = true;
			ptrTriggered = false;
			// The task is always created; it only runs when no "listdata" extra was passed and the
			// device is online.
			purchageAblesTask = new PurchageAblesAsyncTask(genericLoad);

			Log("FROM SERVICE: " + in.getStringExtra("uniqueid"));
			if (in == null || in.hasExtra("listdata") == false) {
				if (haveNetConnection() == true && this.genericLoad == true) {
					if (isDataLoading == false) {
						haveNet = true;
						mListView.setVisibility(View.GONE);
						purchageAblesTask.run(purchageAblesTask.setupRequest());
					}
				}
			} else {
				Serializable obj = in.getSerializableExtra("listdata");
				if (obj != null && obj instanceof ArrayList<?>) {
					try {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, String>> listdata = (ArrayList<HashMap<String, String>>) obj;
						productsArray = ManipulateDataSets
								.converListToCopyOnArrayList(listdata);
						// A passed list skips the network and goes straight to onPrePostExecute.
						// An empty or null list leaves the view untouched.
						if (productsArray != null && productsArray.size() > 0)
							purchageAblesTask.onPrePostExecute(productsArray);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} catch (NotFoundException e) {
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
	}

	/**
	 * Fetches the product JSON for setupRequest's URL and binds the parsed result to the list.
	 */
	private class PurchageAblesAsyncTask extends AsyncTask {

		PurchageAblesAsyncTask(boolean genericLoad) {
			super(getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			boolean isException = false;
			// The request is made only when haveNet is true; queryRESTurl runs on the background
			// thread.
			if (haveNet) {
				try {
					final String json = queryRESTurl(getActivity(),
							urls[0], offlineBody, pBarLayout);

					// The request runs on the background thread. Parsing, the adapter and list
					// views are touched only inside this UI-thread runnable. An empty list shows
					// the "nodata" state.
					runOnUiThread(new Runnable() {
						public void run() {
							parseJSONWithMultiProducts(json);
							onPrePostExecute(productsArray);
						}
					});
				} catch (final Exception e) {
					isException = true;
					e.printStackTrace();
				}
			}
			if (haveNet == false || isException == true) {
				try {
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					handleExceptions(mListView, offlineBody, pBarLayout,
							"nodata");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				// On the first call the adapter is built around this list. Later calls only notify
				// it, which works because parsing refills the same productsArray in place.
				products = result;
				if (result != null) {
					if (productsAdapter == null) {
						productsAdapter = new PuchagesableProductsAdapter(
								getActivity(), row, result);
					} else {
						productsAdapter.notifyDataSetChanged();
					}
					if (genericLoad)
						offlineBody.setVisibility(View.GONE);

					mListView.setAdapter(productsAdapter);
				}

				// A hidden footer is removed from the list unless more rows are being loaded.
				if (tableFooter != null
						&& tableFooter.getVisibility() == View.GONE
						&& loadMore != true) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception e) {
					}
				}
				// A null or empty result hides the list behind the "nodata" state.
				if (result != null && result.size() > 0)
					mListView.setVisibility(View.VISIBLE);
				else
					handleExceptions(mListView, offlineBody, pBarLayout,
							"nodata");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// These steps run even after an exception, so the progress bar, the pull-to-refresh
			// spinner and the loading flag are always reset.
			dismissPBar();
			mPullRefreshListView.onRefreshComplete();
			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			// Returns the URL saved under "detail_view_url" in onCreateContentView.
			return mAppPreference.getString("detail_view_url");
		}

	}

	/**
	 * Expects {"products": {"data": [ ... ]}} and turns each data item into a map of string
	 * values. A product is added only if its "prices" object has an entry for DEF_CURRENCY that
	 * Utils formats into a non-empty map. Any JSON error stops parsing and shows the "nodata"
	 * state.
	 */
	public void parseJSONWithMultiProducts(String json) {
		try {
			// Cleared on every parse.
			if (mPaymentMethods != null)
				mPaymentMethods.clear(); 
			
			JSONObject jObject = new JSONObject(json);
			for (Iterator<String> keys = jObject.keys(); keys.hasNext();) {
				String currentKey = keys.next();
				if (currentKey.equalsIgnoreCase("products")) {

					// Clear and refill the list rather than replacing it, so the adapter's list
					// reference stays valid.
					if(productsArray!=null && productsArray.size()>0)
						productsArray.clear();
					
					if (jObject.get(currentKey) instanceof JSONObject) {
						JSONObject productsObj = jObject
								.getJSONObject(currentKey);

						for (Iterator<String> productsKeys = productsObj
								.keys(); productsKeys.hasNext();) {
							String currentProductsKey = productsKeys.next();
							if (currentProductsKey.equalsIgnoreCase("data")) {
								if (productsObj.get(currentProductsKey) instanceof JSONArray) {
									JSONArray dataArray = productsObj
											.getJSONArray(currentProductsKey);
									for (int i = 0; i < dataArray.length(); i++) {

										JSONObject innerJObject = dataArray
												.getJSONObject(i);
										String uniqueid = innerJObject.optString("uniqueid");
										Log("UNIQUEID: " + uniqueid);

										Iterator<String> innerKeys = innerJObject
												.keys();
										ConcurrentHashMap<String, String> productMap = new ConcurrentHashMap<String, String>();

										boolean hasPrice = false;

										while (innerKeys.hasNext()) {
											String currentInnerKey = innerKeys
													.next();
											// getJSONArray throws if payment_methods is not an
											// array, which aborts the whole parse. Because this
											// key is not "prices", the else branch below then
											// overwrites the first element with the full array
											// text.
											if (currentInnerKey
													.equalsIgnoreCase("payment_methods")) {
												JSONArray jsonArray = innerJObject.getJSONArray(currentInnerKey);
												productMap.put(currentInnerKey, jsonArray.getString(0));
											}
											if (currentInnerKey
													.equalsIgnoreCase("prices")) {
												// Sets isNewPrice for any product that has a
												// "prices" key.
												isNewPrice = true;

												ConcurrentHashMap<String, String> pricesMap = new ConcurrentHashMap<String, String>();
												if (innerJObject
														.get(currentInnerKey) instanceof JSONObject) {
													JSONObject pricesObj = innerJObject
															.getJSONObject(currentInnerKey);
													for (Iterator<String> pricesKeys = pricesObj
															.keys(); pricesKeys
															.hasNext();) {
														String currentPricesKey = pricesKeys
																.next();
														pricesMap.put(
																currentPricesKey,
																pricesObj
																		.optString(currentPricesKey));

														// Only the entry whose key matches DEF_CURRENCY,
														// ignoring case, feeds the product's price fields.
														if (currentPricesKey
																.equalsIgnoreCase(DEF_CURRENCY)) {
															String priceValue = pricesObj
																	.optString(currentPricesKey);
															HashMap<String, String> map = Utils
																	.getFormattedCurrencyByCode(
																			mContext,
																			DEF_CURRENCY,
																			pricesObj.optString(currentPricesKey));

															// "value" keeps the raw price string, and "price"
															// takes the formatted "symboled_currency_end" text.
															// If formatting yields nothing, the price is set to
															// an empty string and the product is not added.
															if (map != null
																	&& map.size() > 0) {
																productMap
																		.put("value",
																				priceValue);
																productMap
																		.put("price",
																				map.get("symboled_currency_end"));
																hasPrice = true;
															} else {
																productMap
																		.put("price",
																				"");
															}
														}
													}

												} else
													productMap.put("price", "");
											} else {
												// Every other key is stored as its optString text,
												// including nested objects and arrays, which are
												// kept as JSON text.
												productMap
														.put(currentInnerKey,
																innerJObject.optString(currentInnerKey));
											}
										}
										// Products with no formatted price in DEF_CURRENCY are
										// dropped.
										if (hasPrice)
											productsArray.add(productMap);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
	}

	@Override
	public void populateListView(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}

	@Override
	public void offlineListView() {

	}

	@Override
	public void setVariablesForDataSets() {
	}

	@Override
	public void resetParams() {
		// Marks the next load as a pull-to-refresh and a generic load.
		ptrTriggered = true;
		genericLoad = true;
	}

	@Override
	public int getRowLayout() {
		return R.layout.purchageables_list_row;
	}

	@Override
	protected void onDestroy() {

		// Cancels the running task so it does not update views after the activity is gone.
		if (purchageAblesTask != null)
			purchageAblesTask.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the Flurry session that onStart opened through Utils.registerFlurryAgent.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

}
