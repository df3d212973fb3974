package com.pelderen.holder;

/**
 * Holds list entries as parallel arrays.
 */
public final class ListData extends ItemBase {
	public String name;
	public String[] keys;
	public int[] sizes;
	public int[] starts;
	public int[] weights;
	public String[] values;
	private int count;			// used internally during add operations
   private static ListData instance = null;
   private static ListData altInstance = null;

   /**
    * The copy shares all five arrays, and count is copied so that adds on either object write the
    * same next slot.
    */
   public ListData(ListData src) {
		super();
      this.name = src.name;
      this.keys = src.keys;
      this.sizes = src.sizes;
      this.starts = src.starts;
      this.weights = src.weights;
      this.values = src.values;
      this.count = src.count;
      this.sortKey = src.sortKey;
      this.title = src.title;
      this.startPos = src.startPos;
      this.endPos = src.endPos;
   }

	/**
	 * The five arrays are parallel: entry i of each describes the same item. count restarts at 0.
	 */
	public final void allocate(int val) {
		keys = new String[val];
		sizes = new int[val];
		starts = new int[val];
		weights = new int[val];
		values = new String[val];
		count = 0;
	}
	public final void add(int size, String key, int start, String value) {
		add(size, key, start, value, -1);
	}
	/**
	 * Entries past capacity, or added before allocate, are dropped without notice. The shorter
	 * overload passes weight -1.
	 */
	public final void add(int size, String key, int start, String value, int weight) {
		if ((keys != null) && (keys.length > count)) {
			keys[count] = key;
			sizes[count] = size;
			starts[count] = start;
			weights[count] = weight;
			values[count] = value;
			count++;
		}
	}
	public final void setAt(int idx, int size, String key, int start, String value) {
		setAt(idx, size, key, start, value, -1);
	}
	/**
	 * Overwrites one slot without changing count. There is no lower bound check, so a negative idx
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final void setAt(int idx, int size, String key, int start, String value, int weight) {
		if ((keys != null) && (keys.length > idx)) {
			keys[idx] = key;
			sizes[idx] = size;
			starts[idx] = start;
			weights[idx] = weight;
			values[idx] = value;
		}
	}
	/**
	 * @return index of the key, case-insensitive and trimmed, or -1
	 */
	public final int indexOf(String val) {
		// Slots not filled yet are skipped. Blank or null input returns -1.
		if (val == null || val.trim().length() < 1 || keys == null || keys.length < 1)
			return -1;
		int i;
		String v = val.trim().toLowerCase();
		for (i = 0; i < keys.length; i++)
			if (keys[i] != null && keys[i].trim().toLowerCase().equals(v))
				return i;
		return -1;
	}
   private ListData() {
      super();
   }

   /**
    * Returns a shared instance with its arrays cleared but count kept, so allocate must run before
    * add.
    */
   public static final ListData getInstance() {
      if (instance==null) {
         instance = new ListData();
      } else {
      	instance.name = null;
      	instance.keys = null;
      	instance.sizes = null;
	      instance.starts = null;
	      instance.weights = null;
	      instance.values = null;
      }
      return instance;
   }

   /**
    * A second, independent shared instance, so two lists can be held at once.
    */
   public static final ListData getAltInstance() {
      if (altInstance==null) {
         altInstance = new ListData();
      } else {
      	altInstance.name = null;
      	altInstance.keys = null;
      	altInstance.sizes = null;
	      altInstance.starts = null;
	      altInstance.weights = null;
	      altInstance.values = null;
      }
      return altInstance;
   }
}
