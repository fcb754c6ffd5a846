/*
 * Holds a screen's component tree as plain objects for Gson and looks components up in it. The
 * top-level components array holds ComponentModel entries. Each entry may carry its own children,
 * an Args block of settings and a Cache, and Args in turn holds an Api and LayoutParams. Every
 * lookup compares names, uids, target uids or args types with compareToIgnoreCase, so
 * "Detail_Segue" equals "detail_segue". The name, type and touch lookups return the first
 * top-level match or null, while getComponentById also searches one level of children.
 * updateComponent swaps in a rebuilt array instead of writing into the old one. The inner types
 * are non-static, so each instance is tied to an enclosing ComponentWrapper.
 */
package com.zentetix.framework.components;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Hashtable;

public class ComponentWrapper {

	public static String COMPONENT_TYPE_TABLEVIEW = "table_view";

	/**
	 * getTouchComponentByTargetId compares Args.type with this value, ignoring case.
	 */
	public static String COMPONENT_NAME_DETAIL_SEGUE = "detail_segue";
    public static String COMPONENT_NAME_CONTROLLER_CATEGORIES= "controller_categories";
    public static String COMPONENT_NAME_CONTROLLER_MAP= "map_view";
    public static String COMPONENT_NAME_IMAGE_VIEW = "image_view";
    public static String COMPONENT_NAME_TEXT_VIEW = "text_view";
	public static String COMPONENT_NAME_WEB_VIEW = "web_view";
	public static String COMPONENT_NAME_CONTROLLER_GPS = "gps_component";
	public static String COMPONENT_NAME_CONTROLLER_DISPLAY_SIZE = "display_size_component";
	public static String COMPONENT_NAME_CONTROLLER_INFORYOU = "inforyou_component";
	public static String COMPONENT_NAME_CONTROLLER_ADVERTISING = "banner_ad";
	public static String COMPONENT_NAME_DATA_SOURCE = "data_source";

	private int instance;
	private int active;
	private int enabled;
	/**
	 * Top-level components; only getComponentById also looks one level into each entry's own
	 * components.
	 */
	private ComponentModel[] components;
	private LayoutParams layout_params;
	/**
	 * Raw HashMap type, so key and value types are not checked at compile time.
	 */
	private HashMap[] styles;

	public int getInstance() {
		return instance;
	}

	public void setInstance(int instance) {
		this.instance = instance;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the live array. updateComponent replaces the field rather than editing it, so a
	 * caller holding an earlier result keeps seeing the old entries.
	 */
	public ComponentModel[] getComponents() {
		return components;
	}

	public void setComponents(ComponentModel[] components) {
		this.components = components;
	}

	public HashMap[] getStyles() {
		return styles;
	}

	public void setStyles(HashMap[] styles) {
		this.styles = styles;
	}

	/**
	 * Returns the model's children, or null when the call throws, for example on a null model.
	 * getComponentById then skips such entries with a single null check.
	 */
	private ComponentModel[] getChildComponents(ComponentModel model) {
		ComponentModel[] components = null;

		try {
			components = model.getComponents();
		} catch (Exception ex) {

		}

		return components;
	}

	/**
	 * Scans top-level components only. It returns the first one whose args type is detail_segue
	 * and whose target_uid equals targetId, both ignoring case, or null. Null args or a null type
	 * skip the entry. There is no try block, so a null components array throws
	 * NullPointerException to the caller, and so does a null target_uid or a null targetId once a
	 * detail_segue entry is reached.
	 */
	public ComponentModel getTouchComponentByTargetId(String targetId) {
		ComponentModel ret = null;
		for (ComponentModel cmp : components) {
			// The null checks come first because && stops at the first false, so getType() is
			// never called on null args.
			if ((cmp.getArgs() != null && cmp.getArgs().getType() != null) && (cmp.getArgs().getType().compareToIgnoreCase(COMPONENT_NAME_DETAIL_SEGUE) == 0) && (cmp.getTarget_uid().compareToIgnoreCase(targetId) == 0)) {
				ret = cmp;
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns the first top-level component whose name equals name, ignoring case, or null;
	 * children are not searched. Any exception, such as a null components array or a null
	 * component name, ends the scan. model is only set right before break, so that path also
	 * returns null.
	 */
	public ComponentModel getComponentByName(String name) {
		ComponentModel model = null;

		try {
			String cmpName = "";
			for (ComponentModel cmp : components) {
				cmpName = cmp.getName();
				if (cmpName.compareToIgnoreCase(name) == 0) {
					model = cmp;
					break;
				}
			}
		} catch (Exception ex) {
			
		}

		return model;
	}

	/**
	 * Checks each top-level uid, then that component's direct children, before moving on;
	 * grandchildren are never reached. Example: with top-level A (children A1, A2) and B (child
	 * B1), uid "b1" is compared against A, A1, A2, B, then B1. A top-level match stops the whole
	 * scan. A child match ends only the inner loop, so the outer loop goes on and any later match
	 * replaces the one held. An exception, such as a null uid, stops the scan and returns the
	 * match held so far, or null.
	 */
	public ComponentModel getComponentById(String uid) {
		ComponentModel model = null;

		try {

			String uid_p = "";
			for (ComponentModel cmp : components) {
				uid_p = cmp.getUid();
				if (uid_p.compareToIgnoreCase(uid) == 0) {
					model = cmp;
					break;
				}

				// search in child
				ComponentModel[] childsCmp = getChildComponents(cmp);
				// Components without children, or whose getComponents threw, are skipped.
				if (childsCmp == null) continue;
				for (ComponentModel childModel : childsCmp) {
					uid_p = childModel.getUid();
					if (uid_p.compareToIgnoreCase(uid) == 0) {
						model = childModel;
						break;
					}
				}
			}
		} catch (Exception ex) {
			
		}

		return model;
	}

	/**
	 * Builds a copy of the top-level array in which matching entries are replaced by component;
	 * children are not searched. Example: [A, B, C] updated with B' whose uid is "b" gives [A, B',
	 * C], and with no match the copy holds the same entries as before. The field is assigned only
	 * after the loop finishes, so an exception midway, such as a null uid, leaves components as it
	 * was. A null components array also changes nothing.
	 */
	public void updateComponent(ComponentModel component) {
		try {

			// The copy has the same length as the old array, so an update never adds or removes
			// entries.
			ComponentModel[] newcomponents = new ComponentModel[this.components.length];
			ComponentModel cmp = null;
			// reload old components
			for (int i = 0; i < this.components.length; i++) {
				cmp = this.components[i];
				// There is no break, so when several top-level entries share the uid, each one is
				// replaced.
				if (cmp.getUid().compareToIgnoreCase(component.getUid()) == 0) {
					newcomponents[i] = component; // update
				} else {
					newcomponents[i] = cmp;
				}
			}

			// Assigning a fresh array leaves arrays already handed out by getComponents untouched.
			this.components = newcomponents;
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Returns the first top-level component whose args type equals type, ignoring case, or null.
	 * The inner try lets the scan go past a component whose getArgs() is null, with componentType
	 * left at its starting value. A null type read from args is skipped by the null check. The
	 * outer try returns null for a null components array, and also for a null type argument, which
	 * throws inside the loop.
	 */
	public ComponentModel getComponentByType(String type) {
		ComponentModel model = null;

		try {
			for (ComponentModel cmp : components) {
				String componentType = "";
				try {
					componentType = cmp.getArgs().getType();
				} catch (Exception ex) {
					
				}

				if (componentType != null && componentType.compareToIgnoreCase(type) == 0) {
					model = cmp;
					break;
				}

			}
		} catch (Exception ex) {
			
		}

		return model;
	}

	public LayoutParams getLayout_params() {
		return layout_params;
	}

	public void setLayout_params(LayoutParams layout_params) {
		this.layout_params = layout_params;
	}

	/**
	 * Pairs a provider string with its own Args. It is stored on ComponentModel.caching and is not
	 * read by the lookups here.
	 */
	public class Cache {

		private String provider;
		private Args args;

		public Cache() {
			
		}

		public Cache(String provider, Args args) {
			this.provider = provider;
			this.args = args;
		}

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		public Args getArgs() {
			return args;
		}

		public void setArgs(Args args) {
			this.args = args;
		}
	}

	/**
	 * Settings block of one component. When built with new, unset fields start as empty strings,
	 * empty maps or zero-length arrays, while api, styles, bindings, layout_params and static_data
	 * start as null. The full constructor copies every argument as given, nulls included. Several
	 * accessor names differ from their fields: getStyles_component reads styles,
	 * getContainer_target reads target_container and getButton_title reads title_button.
	 */
	public class Args {
		private String userid = "";
		private String type = "";
		private String target = "";
		private Api api;
		// Location
		private String lat = "";
		private String lng = "";
		private String direction = "";
		private String params_format = "";
		private String segue = ""; // TRANSITIONS TYPE
		private String template = "";
		private String title_button = "";
		private String ctrl_instance_id = "";
		private String nib = "";
		private String message = "";
		/**
		 * Gson maps the JSON key class onto this field, because class is a reserved word in Java.
		 */
		@SerializedName("class")
		private String _class = "";
		private int divider_size = 0;
		private HashMap<String, Object> build_args = new HashMap<String, Object>();
		private String controller_class = "";
		private HashMap<String, Object> action = new HashMap<String, Object>();
		private HashMap[] controller_sequence = new HashMap[0];
		private HashMap[] routes = new HashMap[0];
		private HashMap[] base_components = new HashMap[0];
		private HashMap[] base_styles = new HashMap[0];
		private HashMap<String, Object> base_layout = new HashMap<String, Object>(0);
		private HashMap<String, Object> data = new HashMap<String, Object>(0);
		// INLINE DATA ARGS
		private HashMap<String, Object> inline_model_conf = new HashMap<String, Object>(0);
		private HashMap<String, Object> target_container = new HashMap<String, Object>(0);
		private HashMap<String, Object> styles[];
		private LayoutParams layout_params = null;
		private DataModel static_data = null;
		private BinderModel[] bindings;
		private String view_model_id = "";
		private HashMap<String, Object> options = new HashMap<>();

		public Args() {

		}

		public Args(String userid, String type, String target, Api api, String lat, String lng, String direction, String params_format, String segue, String template, String title_button, String ctrl_instance_id, String nib, String message, int divider_size, HashMap<String, Object> build_args, String controller_class, HashMap<String, Object> action, HashMap[] controller_sequence, HashMap[] routes, HashMap[] base_components, HashMap[] base_styles, HashMap<String, Object> base_layout, HashMap<String, Object> data, HashMap<String, Object> inline_model_conf, HashMap<String, Object> target_container, HashMap<String, Object>[] styles, LayoutParams layout_params, DataModel static_data, BinderModel[] bindings, String view_model_id, HashMap<String, Object> options) {
			this.userid = userid;
			this.type = type;
			this.target = target;
			this.api = api;
			this.lat = lat;
			this.lng = lng;
			this.direction = direction;
			this.params_format = params_format;
			this.segue = segue;
			this.template = template;
			this.title_button = title_button;
			this.ctrl_instance_id = ctrl_instance_id;
			this.nib = nib;
			this.message = message;
			this.divider_size = divider_size;
			this.build_args = build_args;
			this.controller_class = controller_class;
			this.action = action;
			this.controller_sequence = controller_sequence;
			this.routes = routes;
			this.base_components = base_components;
			this.base_styles = base_styles;
			this.base_layout = base_layout;
			this.data = data;
			this.inline_model_conf = inline_model_conf;
			this.target_container = target_container;
			this.styles = styles;
			this.layout_params = layout_params;
			this.static_data = static_data;
			this.bindings = bindings;
			this.view_model_id = view_model_id;
			this.options = options;
		}

		public HashMap<String, Object> getOptions() {
			return options;
		}

		public void setOptions(HashMap<String, Object> options) {
			this.options = options;
		}

		public String getView_model_id() {
			return view_model_id;
		}

		public void setView_model_id(String view_model_id) {
			this.view_model_id = view_model_id;
		}

		public BinderModel[] getBindings() {
			return bindings;
		}

		public void setBindings(BinderModel[] bindings) {
			this.bindings = bindings;
		}

		public HashMap<String, Object>[] getStyles_component() {
			return styles;
		}

		public void setStyles_component(HashMap<String, Object>[] styles_component) {
			styles = styles_component;
		}

		public String getCtrl_instance_id() {
			return ctrl_instance_id;
		}

		public void setCtrl_instance_id(String ctrl_instance_id) {
			this.ctrl_instance_id = ctrl_instance_id;
		}

		public HashMap<String, Object> getInline_model_conf() {
			return inline_model_conf;
		}

		public void setInline_model_conf(HashMap<String, Object> inline_model_conf) {
			this.inline_model_conf = inline_model_conf;
		}

		public HashMap<String, Object> getContainer_target() {
			return target_container;
		}

		public void setContainer_target(HashMap<String, Object> target_container) {
			this.target_container = target_container;
		}

		public HashMap[] getBase_components() {
			return base_components;
		}

		public void setBase_components(HashMap[] base_components) {
			this.base_components = base_components;
		}

		public HashMap[] getBase_styles() {
			return base_styles;
		}

		public void setBase_styles(HashMap[] base_styles) {
			this.base_styles = base_styles;
		}

		public HashMap<String, Object> getBase_layout() {
			return base_layout;
		}

		public void setBase_layout(HashMap<String, Object> base_layout) {
			this.base_layout = base_layout;
		}

		public int getDivider_size() {
			return divider_size;
		}

		public void setDivider_size(int divider_size) {
			this.divider_size = divider_size;
		}

		public HashMap<String, Object> getData() {
			return data;
		}

		public void setData(HashMap<String, Object> data) {
			this.data = data;
		}

		/**
		 * Returns nib lower-cased, falling back to _class only when nib is null. A null or empty
		 * result comes back as the empty string. Example: nib null and _class "DetailCell" gives
		 * "detailcell".
		 */
		public String getNib() {
			String ret = "";
			if (nib != null) {
				ret = nib;
			} else {
				ret = this._class;
			}

			if (ret != null && ret.length() > 0) {
				ret = ret.toLowerCase();
			} else {
				ret = "";
			}

			return ret;
		}

		public void setNib(String nib) {
			this.nib = nib;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public HashMap[] getController_sequence() {
			return controller_sequence;
		}

		public void setController_sequence(HashMap[] controller_sequence) {
			this.controller_sequence = controller_sequence;
		}

		public String getButton_title() {
			return title_button;
		}

		public void setButton_title(String button_title) {
			this.title_button = button_title;
		}

		public HashMap[] getRoutes() {
			return routes;
		}

		public void setRoutes(HashMap[] routes) {
			this.routes = routes;
		}

		public DataModel getStatic_data() {
			return static_data;
		}

		public void setStatic_data(DataModel static_data) {
			this.static_data = static_data;
		}

		public String getTemplate() {
			return template;
		}

		public void setTemplate(String template) {
			this.template = template;
		}

		public String getDirection() {
			return direction;
		}

		public void setDirection(String direction) {
			this.direction = direction;
		}

		public HashMap<String, Object> getBuild_args() {
			return build_args;
		}

		public void setBuild_args(HashMap<String, Object> build_args) {
			this.build_args = build_args;
		}

		public String getController_class() {
			return controller_class;
		}

		public void setController_class(String controller_class) {
			this.controller_class = controller_class;
		}

		public LayoutParams getLayout_params() {
			return layout_params;
		}

		public void setLayout_params(LayoutParams layout_params) {
			this.layout_params = layout_params;
		}

		public String getParams_format() {
			return params_format;
		}

		public void setSegue(String segue) {
			this.segue = segue;
		}

		public String getSegue() {
			return this.segue;
		}

		public void setParams_format(String params_format) {
			this.params_format = params_format;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLng() {
			return lng;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public Api getApi() {
			return api;
		}

		public void setApi(Api api) {
			this.api = api;
		}

		/**
		 * Alias of getLayout_params: both pairs read and write the same field, so a value set
		 * through either one is seen by both.
		 */
		public LayoutParams getParams() {
			return layout_params;
		}

		public void setParams(LayoutParams params) {
			this.layout_params = params;
		}

		public HashMap<String, Object> getAction() {
			return action;
		}

		public void setAction(HashMap<String, Object> action) {
			this.action = action;
		}

	}

	/**
	 * Describes a call by its end_point, a method string and a Hashtable of string arguments.
	 * Hashtable rejects null keys and values, so args cannot hold nulls.
	 */
	public class Api {
		private String end_point = "";
		private String method = "";
		private Hashtable<String, String> args;

		public Api() {

		}

		public Api(String end_point, String method, Hashtable<String, String> args) {
			this.end_point = end_point;
			this.method = method;
			this.args = args;
		}

		public String getEnd_point() {
			return end_point;
		}

		public void setEnd_point(String end_point) {
			this.end_point = end_point;
		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public Hashtable<String, String> getArgs() {
			return args;
		}

		public void setArgs(Hashtable<String, String> args) {
			this.args = args;
		}

	}

	/**
	 * One node of the tree. name and uid are what the lookups compare, target_uid is what
	 * getTouchComponentByTargetId compares with its argument, and components holds the node's
	 * children.
	 */
	public class ComponentModel {
		private String name = "";
		private String uid = "";
		private String target_uid = "";
		private ComponentModel[] components;
		private Args args;
		private Cache caching;

		public ComponentModel() {

		}

		public ComponentModel(String name, String uid, String target_uid, ComponentModel[] components, Args args,
				Cache caching) {
			this.name = name;
			this.uid = uid;
			this.target_uid = target_uid;
			this.components = components;
			this.args = args;
			this.caching = caching;

		}

		public ComponentModel[] getComponents() {
			return components;
		}

		public void setComponents(ComponentModel[] components) {
			this.components = components;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getTarget_uid() {
			return target_uid;
		}

		public void setTarget_uid(String target_uid) {
			this.target_uid = target_uid;
		}

		public Args getArgs() {
			return args;
		}

		public void setArgs(Args args) {
			this.args = args;
		}

		public Cache getCaching() {
			return caching;
		}

		public void setCaching(Cache caching) {
			this.caching = caching;
		}

	}

	/**
	 * Width, height and weight are kept as strings and are not parsed here; fixed_content is an
	 * int.
	 */
	public class LayoutParams {
		private String width = "";
		private String height = "";
		private String weight = "";
		private int fixed_content = 0;

		public LayoutParams() {

		}

		public LayoutParams(String width, String height, String weight, int fixed_content) {
			this.width = width;
			this.height = height;
			this.weight = weight;
			this.fixed_content = fixed_content;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getWeight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}

		public int getFixed_content() {
			return fixed_content;
		}

		public void setFixed_content(int fixed_content) {
			this.fixed_content = fixed_content;
		}

	}

}
