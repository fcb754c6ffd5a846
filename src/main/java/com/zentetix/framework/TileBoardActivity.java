/*
 * Shows a home screen made of a header and a three-column grid of tiles, each tile a TileItem
 * fragment. onCreate sizes the header and logo to a third of the display width, wires the click
 * handlers and reads the tile layout and style descriptions from the app assets. getData then
 * requests the tile data for the current user and session, and onJSONDwonloadListener receives the
 * reply. The reply fills the header through setHeader and the grid through fetchTiles. fetchTiles
 * pairs each configured tile with its data entry and its style, then commits one fragment into
 * each grid cell. tiles_configuration and styles must be loaded before a reply arrives, because
 * fetchTiles and getStyle read them.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.actions.MIAActionsManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class TileBoardActivity extends FragmentActivity implements
		HttpBackgroundThread.OnDownloadListener {

	private GridView gridView;
	/**
	 * Holds the last downloaded reply, keyed by the tiles' "data" names plus a "user" entry for
	 * the header; it is replaced whole on each reply.
	 */
	private HashMap<String, Object> tiles_data = new HashMap<String, Object>(0);
	/**
	 * Parsed from tile_board_configuration.json; its "tiles" list fixes which tiles appear and in
	 * what order.
	 */
	private HashMap<String, Object> tiles_configuration = new HashMap<String, Object>(
			0);
	/**
	 * Parsed from tile_board_styles.json; each entry has an "items" list whose ids getStyle
	 * matches against tile data keys.
	 */
	private ArrayList<LinkedTreeMap> styles = new ArrayList<LinkedTreeMap>();
	/**
	 * Side of one grid cell in pixels, a third of the display width, shared by the header, logo
	 * and tile containers.
	 */
	private int tile_size;
	private TileGridBoardAdapter adapter;
	private FragmentManager fragmentManager;
	private RoundedImageView userImage;
	private TextView userNameLabel;
	private TextView activationDaysLabel;
	private TextView activationDaysCountLabel;
	private UIDataManager uiDataManager;
	private RelativeLayout userContainer;
	private View verticalDivider;

	@Override
	protected void onResume() {
		super.onResume();

		// uiDataManager is only set in onCreate, so this re-requests the tiles each time the
		// activity returns to the foreground, including the first resume right after onCreate's
		// own request.
		if (uiDataManager != null)
			getData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tiles are rebuilt from the download, not restored (TileItem has no no-arg constructor).
		super.onCreate(null);
		setContentView(R.layout.tile_board_layout);
		this.verticalDivider = findViewById(R.id.verticalDivider);
		this.userContainer = (RelativeLayout) findViewById(R.id.userImageContainer);

		this.uiDataManager = new UIDataManager(this);

		// Example: a 1080 px wide display gives 360 px cells; with 10 dp padding at density 3 (30
		// px) the logo becomes 330 px square.
		this.tile_size = Utils.getDisplayWidth(this) / 3;
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());

		// header
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
		layoutParams.height = tile_size;
		header.setLayoutParams(layoutParams);

		// logo
		RelativeLayout logoContainer = (RelativeLayout) findViewById(R.id.logoContainer);
		RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoContainer
				.getLayoutParams();
		logoParams.height = tile_size - padding;
		logoParams.width = tile_size - padding;
		logoContainer.setLayoutParams(logoParams);

		// A fixed action, built in the same map shape as tile actions, so the logo click goes
		// through the same action dispatcher as the tiles.
		final LinkedTreeMap<String, Object> action = new LinkedTreeMap<String, Object>();
		action.put("class", "ShowController");
		LinkedTreeMap<String, Object> args = new LinkedTreeMap<String, Object>();
		LinkedTreeMap<String, Object> controller_args = new LinkedTreeMap<String, Object>();
		controller_args.put("isChild", true);
		
		args.put("controller_class", "ServicesListActivity");
		args.put("instance_id", "102");
		args.put("controller_args", controller_args);
		action.put("args", args);

		logoContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MIAActionsManager.executeAction(
						TileBoardActivity.this,
						Utils.parseLinkedTreeMapToHashMap(action),
						null,
						null);

			}
		});

		// user
		RelativeLayout user_container = (RelativeLayout) findViewById(R.id.userContainer);
		ViewGroup.LayoutParams layoutParams_userC = user_container
				.getLayoutParams();
		layoutParams_userC.height = tile_size - padding;
		user_container.setLayoutParams(layoutParams_userC);
		user_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent accountManager = new Intent(TileBoardActivity.this,
						AccountActivity.class);
				startActivity(accountManager);

			}
		});

		userImage = (RoundedImageView) findViewById(R.id.userImage);

		userNameLabel = (TextView) findViewById(R.id.label2);
		activationDaysLabel = (TextView) findViewById(R.id.label3);
		activationDaysCountLabel = (TextView) findViewById(R.id.label4);

		userNameLabel.setTypeface(FontManager.getInstance(this).getFont(
				"HelveticaNeue-Light"));
		activationDaysLabel.setTypeface(FontManager.getInstance(this).getFont(
				"HelveticaNeue-Light"));
		activationDaysCountLabel.setTypeface(FontManager.getInstance(this).getFont(
				"HelveticaNeue-Light"));

		this.fragmentManager = getSupportFragmentManager();

		this.gridView = (GridView) findViewById(R.id.gridview);

		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tile's configuration map travels on the container view as a tag set in
				// fetchTiles; only tiles whose configuration carries an "action" map react to a
				// click.
				Object tile_conf = view.getTag(R.id.tile_conf);

				if (tile_conf instanceof LinkedTreeMap<?, ?>) {
					LinkedTreeMap<String, Object> conf = (LinkedTreeMap<String, Object>) tile_conf;

					if (conf != null && conf.size() > 0) {
						Object action_o = conf.get("action");

						if (action_o instanceof LinkedTreeMap<?, ?>) {

							LinkedTreeMap<String, Object> action = (LinkedTreeMap<String, Object>) action_o;

							MIAActionsManager.executeAction(
									TileBoardActivity.this,
									Utils.parseLinkedTreeMapToHashMap(action),
									null,
									null);
						}
					}
				}

			}

		});

		// A missing or unreadable asset is only logged, which leaves the empty map so that
		// fetchTiles adds no tiles.
		try {
			InputStream conf_is = getAssets().open(
					"tile_board_configuration.json");

			this.tiles_configuration = (HashMap<String, Object>) JSONParser
					.getInstance().parse(conf_is, HashMap.class);
		} catch (final Exception ex) {

			Logger.logD(TileBoardActivity.class.getSimpleName(), ex);

		}

		// On failure styles stays an empty list, and getStyle then returns an empty style for
		// every tile.
		try {
			InputStream styles_is = getAssets().open("tile_board_styles.json");

			this.styles = (ArrayList<LinkedTreeMap>) JSONParser.getInstance()
					.parse(styles_is, ArrayList.class);
		} catch (final Exception ex) {

			Logger.logD(TileBoardActivity.class.getSimpleName(), ex);

		}

		getData();
	}

	private void getData() {

		String url = UrlsFactory.getTilesUrl(MainApplication
				.getResourceDescriptor().getUser_id(), SessionProvider
				.getSessionToken(this));
		HttpBackgroundThread t = new HttpBackgroundThread(this, url, this);
		t.setReq_mode("GET");
		t.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
		t.setCls(HashMap.class);

		t.run();
	}

	/**
	 * Builds one empty square LinearLayout per configured tile, in configuration order, and tags
	 * it with the tile's configuration and its data entry. It then fills each one with a TileItem
	 * fragment. Nothing happens when the reply had no entries at all. A tile whose data key is
	 * absent from the reply still gets a container, with null data.
	 */
	private void fetchTiles() {
		if (this.tiles_data != null && this.tiles_data.size() > 0) {

			ArrayList<View> views = new ArrayList<View>(this.tiles_data.size());

			ArrayList<LinkedTreeMap<String, Object>> tilesArr = (ArrayList<LinkedTreeMap<String, Object>>) this.tiles_configuration
					.get("tiles");

			if (tilesArr != null && tilesArr.size() > 0) {
				int i = 1;

				for (LinkedTreeMap<String, Object> tile : tilesArr) {

					String data_key = (String) tile.get("data");
					LinkedTreeMap<String, Object> tile_data = (LinkedTreeMap<String, Object>) this.tiles_data
							.get(data_key);

					LinearLayout tile_container = new LinearLayout(this);
					tile_container.setBackgroundColor(Color.TRANSPARENT);

					tile_container.setGravity(Gravity.CENTER);

					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							tile_size, tile_size);
					tile_container.setLayoutParams(params);

					// Ids 1000, 2000, 3000, … give each container a distinct id, so that the
					// fragment transaction below can find it with replace.
					tile_container.setId(i * 1000);
					tile_container.setTag(R.id.tile_data, tile_data);
					tile_container.setTag(R.id.tile_conf, tile);
					views.add(tile_container);

					i++;

				}

			}

			this.adapter = new TileGridBoardAdapter(views);

			// The containers have to be in the grid before fragments are committed into them by
			// id, so the adapter is set first, once the grid is on screen.
			gridView.post(new Runnable() {

				@Override
				public void run() {
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					int viewsCount = adapter.getViewsCount();
					for (int i = 0; i < viewsCount; i++) {
						View viewByPosition = adapter.getViewByPosition(i);

						LinkedTreeMap<String, Object> tile = (LinkedTreeMap<String, Object>) viewByPosition
								.getTag(R.id.tile_conf);
						LinkedTreeMap<String, Object> tile_data = (LinkedTreeMap<String, Object>) viewByPosition
								.getTag(R.id.tile_data);

						LinkedTreeMap<String, Object> style = getStyle(styles,
								(String) tile.get("data"));

						TileItem tileFragment = new TileItem(tile, tile_data,
								style);
						fragmentManager
								.beginTransaction()
								.replace(viewByPosition.getId(), tileFragment)
								.commit();
					}
				}

			});
		}
	}

	/**
	 * Returns the first style whose "items" contain an id equal to name, ignoring case, or an
	 * empty map when none matches. The break only leaves the inner loop, so when several style
	 * objects match, the last of them is kept. The whole style object is returned, and
	 * TileItem.bindStyle searches its items again by the tile's own id.
	 */
	private LinkedTreeMap<String, Object> getStyle(ArrayList<LinkedTreeMap> styles,
			String name) {

		LinkedTreeMap<String, Object> ret = new LinkedTreeMap<String, Object>();

		if (styles != null && styles.size() > 0 && name != null) {

			for (LinkedTreeMap style_obj : styles) {
				ArrayList<LinkedTreeMap> items = (ArrayList<LinkedTreeMap>) style_obj
						.get("items");

				if (items != null && items.size() > 0) {
					for (LinkedTreeMap map : items) {

						String id = (String) map.get("id");

						if (id.compareToIgnoreCase(name) == 0) {
							ret = style_obj;
							break;
						}
					}
				}
			}
		}

		return ret;
	}

	@Override
	public void onImageDownloadComplete(InputStream is, String url, int array_size,
			int actual_pos, String tag) {
		// do nothing

	}

	/**
	 * Only a HashMap reply is used; any other type is ignored and the current board stays as it
	 * is.
	 */
	@Override
	public void onJSONDwonloadListener(Object json, Class<?> cls, String tag) {
		if (json instanceof HashMap<?, ?>) {
			this.tiles_data = (HashMap<String, Object>) json;

			// The "user" entry must be present and a map, since setHeader reads its fields
			// directly.
			setHeader((LinkedTreeMap<String, Object>) tiles_data.get("user"));
			
			fetchTiles();
		}

	}

	/**
	 * Fills the header from the user entry on the UI thread, because the download callback is not
	 * assumed to run there.
	 */
	private void setHeader(final LinkedTreeMap<String, Object> user) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String url = (String) user.get("picture");
				String name = (String) user.get("name");
				String activation_days_count = "";

				Object activationDaysCount = user.get("activation_days_count");

				// The count is shown only when it parsed as a Double, Gson's type for JSON
				// numbers. Otherwise activationDaysCountLabel is left empty.
				if (activationDaysCount instanceof Double) {
					activation_days_count = Utils
							.parseFloatString(String.valueOf(((Double) activationDaysCount)));
				}

				String activation_days_label = (String) user
						.get("activation_days_label");
				activation_days_label = Utils
						.parseFloatString(activation_days_label);

				// Each backslash becomes a space and the trim drops the ones at either end; for
				// example "pic.png\" becomes "pic.png".
				url = url.replaceAll("\\\\", " ").trim();
				userImage.loadImage(url, false);

				// hide user info if there's no image
				if (userImage.getDrawable() == null) {
					userContainer.setVisibility(View.GONE);
					verticalDivider.setVisibility(View.GONE);
				}

				userNameLabel.setText(name);
				activationDaysCountLabel.setText(activation_days_count);
				activationDaysLabel.setText(activation_days_label);

			}

		});

	}

	@Override
	public void onErrorListener(String message, int dataType, String url) {
		// do nothing
	}

}
