package com.talratia.securebrowser.model;

import com.talratia.securebrowser.jni.natives;

import java.io.Serializable;

/**
 * Value types of the service model.
 */
public class model {
    
	public static final int SITE_TYPE_BUSINESS = 1;
    public static final int SITE_TYPE_USER = 2;
    public static final String TAG = "model";
    
    /**
     * Entry point reference, compared by its data content.
     */
    public static class entry_point_ref {
    	
    	/**
    	 * Storage matches references by the content of these bytes, not by identity.
    	 */
    	public byte[] _data;
    }

    public static class message implements Serializable {
		/**
		 * Keep this fixed; changing it makes previously serialized messages fail to deserialize.
		 */
		private static final long serialVersionUID = 6064409536272582648L;
		
		public String _msg_logo;
        public int _priority;
        public boolean _read;
        public String _title;
        public String _title_link;
        public String _valid_until;
        public String _message;
        public String _channel_id;
        public String _id;
    }

    public static class channel_data {
        public String _display_name;
        public boolean _subscribed;
        public String _logo;
        public String _description;
        public String _id;
    }

    public static class general_info {
        public int _conf_version;
        public String _version;
        public String _support_url;
        public int _tas_conf_version;
        public String _agent_key;        
    }

    /**
     * _id is the key that the usr table rows are stored and deleted under.
     */
    public static class site {
        public String _title;
        public int _type;
        public int _id;

        /**
         * The id defaults to 0 until it is set.
         */
        public site() {
        	_id = 0;
        }

        public site(int id) {
        	_id = id;
        }

        public site(int id, String title) {
        	_id = id;
        	_title = title;
        }

    }

    /**
     * Entry point container. An entry point is an object providing a way to access a site:
     * a home url belonging to the site and {@link #_site}, the corresponding site descriptor object.
     */
    public static class entry_point {
        /**
         * The site name
         */
    	public String _name;
    	public int _id;
    	
        /**
         * Icon file name referenced by this entry point
         */
    	public String _icon_name;
    	
        /**
         * Reference identifying this entry point.
         */
        public entry_point_ref _ref;
        /**
         * The site descriptor.
         */
        public site _site;
        /**
         * Whether the entry point should be excluded from the home screen.
         */
        public boolean _exclude_from_homescreen;
		/**
		 * The first url to be loaded for this entry point
		 */
    	public String _home_url;
		public entry_point() {
			
		}
		
		/**
		 * Returns _name as the text shown for this entry point, which is null if the name was
		 * never set.
		 */
		@Override
		public String toString(){
			return _name;
		}
    }

    /**
     * User site descriptor.
     */
    public static class user_site extends site {
    	
    	public String _favicon_path;
    	/**
    	 * Opaque site data from the native layer, saved in local storage.
    	 */
		private byte[] _dump;
		/**
		 * saveUserSite reads this entry point's _ref, so it must be set before the site is saved.
		 */
		private entry_point _entry_point;
		/**
    	 * Creates an empty user site; the other constructor has it filled by the native layer.
    	 */
    	public user_site(){
    		
    	}
    	/**
    	 * The native call fills this object's fields in place.
    	 */
    	public user_site(String domainName, String siteName) {
    		natives.getUserSite(domainName, siteName, this);
    	}
		/**
		 * Returns the array itself, not a copy. It is stored as the data column of the usr table.
		 */
		public byte[] get_dump() {
			return _dump;
		}
		public entry_point get_entry_point() {
			return _entry_point;
		}
    }

    public static class event_object {
        public int _event_flags;
        public String _name;
        public int _info_flags;
    }
    
}
