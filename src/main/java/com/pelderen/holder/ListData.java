/*
 * Stores list entries as five parallel arrays indexed together, with a cursor count that add
 * advances. Call allocate first to size the arrays; add appends at the cursor, setAt overwrites
 * any slot, and indexOf searches the labels. Two reusable shared objects come from getInstance and
 * getAltInstance, so two lists can be built at once.
 */
package com.pelderen.holder;

/**
 * Holds list entries as parallel arrays.
 */
public final class ListData extends ItemBase {
	public String name;
	public String[] labels;
	public int[] codes;
	public int[] flags;
	public int[] modes;
	public String[] values;
	private int count;			// used internally during add operations
   private static ListData instance = null;
   private static ListData altInstance = null;

   /**
    * The arrays are shared with src, not copied, so writes through either object are seen by both.
    */
   public ListData(ListData src) {
		super();
      this.name = src.name;
      this.labels = src.labels;
      this.codes = src.codes;
      this.flags = src.flags;
      this.modes = src.modes;
      this.values = src.values;
      this.count = src.count;
      this.blockType = src.blockType;
      this.title = src.title;
      this.startScreen = src.startScreen;
      this.endScreen = src.endScreen;
   }

	/**
	 * All five arrays get the same length, which add and setAt rely on when they check only
	 * labels.length.
	 */
	public final void allocate(int val) {
		labels = new String[val];
		codes = new int[val];
		flags = new int[val];
		modes = new int[val];
		values = new String[val];
		count = 0;
	}
	public final void add(int code, String label, int flag, String value) {
		add(code, label, flag, value, -1);
	}
	/**
	 * Entries past capacity, or added before allocate, are dropped without notice. The shorter
	 * overload passes mode -1.
	 */
	public final void add(int code, String label, int flag, String value, int mode) {
		if ((labels != null) && (labels.length > count)) {
			labels[count] = label;
			codes[count] = code;
			flags[count] = flag;
			modes[count] = mode;
			values[count] = value;
			count++;
		}
	}
	public final void setAt(int idx, int code, String label, int flag, String value) {
		setAt(idx, code, label, flag, value, -1);
	}
	/**
	 * Does not move the add cursor: after allocate(3) and setAt(0, ...), the next add still writes
	 * slot 0.
	 */
	public final void setAt(int idx, int code, String label, int flag, String value, int mode) {
		if ((labels != null) && (labels.length > idx)) {
			labels[idx] = label;
			codes[idx] = code;
			flags[idx] = flag;
			modes[idx] = mode;
			values[idx] = value;
		}
	}
	/**
	 * @return index of the key, case-insensitive and trimmed, or -1
	 */
	public final int indexOf(String val) {
		// Slots not filled yet are skipped. Blank or null input returns -1.
		if (val == null || val.trim().length() < 1 || labels == null || labels.length < 1)
			return -1;
		int i;
		// Duplicates resolve to the lowest index, since the loop returns on the first match.
		String v = val.trim().toLowerCase();
		for (i = 0; i < labels.length; i++)
			if (labels[i] != null && labels[i].trim().toLowerCase().equals(v))
				return i;
		return -1;
	}
   private ListData() {
      super();
   }

   /**
    * Clears the arrays but keeps count and the inherited fields, so add drops entries until
    * allocate runs again.
    */
   public static final ListData getInstance() {
      if (instance==null) {
         instance = new ListData();
      } else {
      	instance.name = null;
      	instance.labels = null;
      	instance.codes = null;
	      instance.flags = null;
	      instance.modes = null;
	      instance.values = null;
      }
      return instance;
   }

   public static final ListData getAltInstance() {
      if (altInstance==null) {
         altInstance = new ListData();
      } else {
      	altInstance.name = null;
      	altInstance.labels = null;
      	altInstance.codes = null;
	      altInstance.flags = null;
	      altInstance.modes = null;
	      altInstance.values = null;
      }
      return altInstance;
   }
}
