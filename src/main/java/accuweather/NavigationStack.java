/*
 * A singleton that keeps navigation state on two parallel stacks, one of ints and one of Vectors.
 * push adds one item to each stack and popState removes one from each, so the two stay aligned
 * only while callers use them in pairs. The stacks are static and created by the private
 * constructor, and every accessor calls getInstance first if a stack is still null. Popping an
 * empty stack gives 0 or null instead of throwing.
 */
package accuweather;

import java.util.Stack;
import java.util.Vector;

public final class NavigationStack {

	public static NavigationStack instance = null;

	public static Stack intStack = null;
	public static Stack vectorStack = null;
	Vector resultPair = null;

	private NavigationStack() {
		// The constructor stores itself in instance, which lets getInstance ignore the result of
		// its new-expression.
		instance = this;		
		intStack = new Stack();
		vectorStack = new Stack();
	}

	public static final NavigationStack getInstance() {

		if (instance == null)
			new NavigationStack();

		return instance;

	}


	public final int peekInt() {

		if (intStack == null)
			getInstance();

		if(!intStack.empty())
			return ((Integer)(intStack.peek())).intValue();
		
		return 0;
	}	

	public final void pushInt(int item) {

		if (intStack == null)
			getInstance();

		intStack.push(new Integer(item));
	}

	public final int popInt() {

		int returnVal = 0;
		
		if (intStack == null)
			getInstance();


		if(!intStack.empty())
			returnVal = ((Integer)(intStack.pop())).intValue();
		
		return returnVal;
	}
	
	public final Vector peekVector() {

		if (vectorStack == null)
			getInstance();

		if(!vectorStack.empty())
			return (Vector)(vectorStack.peek());
		
		return null;
	}	

	public final void pushVector(Vector item) {

		if (vectorStack == null)
			getInstance();

		vectorStack.push(item);
	}
	
	public final Vector popVector() {

		if (vectorStack == null)
			getInstance();

		if(!vectorStack.empty())
			return (Vector)(vectorStack.pop());
		
		return null;
	}		
	
	/**
	 * Does nothing before the first getInstance call, because the stacks do not exist yet.
	 */
	public final void clearAll() {
		
		if(instance != null) {
			intStack.removeAllElements();
			vectorStack.removeAllElements();
		}

	}

	public final void push(int intData, Vector vectorData) {
		this.pushInt(intData);
		this.pushVector(vectorData);
	}

	/**
	 * Returns a new two-element Vector each call, so a result handed out earlier is never altered.
	 * Element 0 is an Integer (0 when the int stack was empty) and element 1 is the popped Vector,
	 * or null.
	 */
	public final Vector popState() {
		resultPair = new Vector();

		resultPair.addElement(new Integer(this.popInt()));
		resultPair.addElement(this.popVector());

		return resultPair;
	}
	
}
