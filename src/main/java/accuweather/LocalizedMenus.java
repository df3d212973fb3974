/*
 * Loads a per-language resource text into menuResourceText and pulls tagged sections out of it:
 * <Menu>, <Messages> and <CommandLabels>, each entry wrapped in <id>...</id>. getMenuEntries and
 * loadCommandSet hand entry text to parseMenu, which fills a ListData holder. showMenu turns that
 * holder into radio groups, and createCommands turns it into LCDUI Commands kept in menuCommands
 * so removeCommands can take them off later. The language comes from preference slot 5 and
 * WeatherNavigator.settings.langId, and lookups reload the resource when the text is missing. The
 * class also holds shared UI state such as fonts, ticker text and '|'-separated messages in five
 * languages.
 */
package accuweather;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class LocalizedMenus {

	public static Font plainFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);	
	public static Font boldFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	/**
	 * Holds the ListData that parseMenu filled most recently, and is also what parseMenu returns.
	 */
	private static com.pelderen.holder.ListData currentHolder = null;
		
	/**
	 * Holds the commands made by the last createCommands call, the set that removeCommands takes
	 * off a form.
	 */
	public static Command[] menuCommands = null;
	public static String menuResourceText = null;
	
	public static Command cancelCommand = null;
	public static Command okCommand = null;
	public static int locationListOrigin = 0;
	
	
	public static int pausedState=0;
	public static String tickerText = null;
	
	public static String pickedLocation="";
	public static String messagePrefix="";
	

	/**
	 * Holds five '|'-separated translations in the language order of getResourceName (ids 0 to 4),
	 * so pickLocalized can choose one by langId.
	 */
	public static String defaultLocationError = "You cannot delete your default location. Please choose another location as default and then delete.|" +
			"No puede borrar su ciudad predeterminada. Por favor elija una nueva y luego borre la actual.|" +	
			"Sie können Ihre fehlende Ortschaft nicht löschen. Bitte setzen Sie eine andere Ortschaft an ihre Stelle und löschen Sie dann diese.|" +		
			"Il est impossible d’effacer votre emplacement par défaut. Veuillez choisir un autre emplacement par défaut, puis effacez.|" +			
			"Non puoi cancellare il tuo luogo per difetto. Per favore, scegli un'altro luogo per difetto e poi cancella quello attuale.";		
	
	public static String locationLimitError = "You have exceeded the location list limit. Please delete unwanted locations.|" +
			"Se ha excedido el límite de ingresos a su lista de ciudades. Por favor borre las indeseadas.|" +
			"Sie haben die Grenze der Ortsliste überschritten. Bitte löschen Sie unerwünschte Orte.|"+
			"Vous avez dépassé la limite de la liste d'emplacements. Effacez les emplacements non voulus|"+
			"Hai ecceduto il limite dell'elenco dei luoghi. Per favore, elimina i luoghi non desiderati.";			
	
	public static String communicationError = "Communication error, please verify your settings or try again. | " +
			" No se puede conectar. Comprueba la configuración o inténtalo de nuevo.|" +
			"Verbindung konnte nicht hergestellt werden. Überprüfen Sie die Einstellungen oder versuchen Sie es erneut.|"+
			"Connexion impossible. Vérifie tes paramètres ou réessaie.| "+
			"Impossibile connettersi. Verificare le impostazioni o riprovare.";				

	
	static com.pelderen.widget.RadioGroup radioGroup = null;
	public static int removedLocation = -1;
	
	public static int locationLimit = 10;
	
	public static Vector cachedItems = new Vector();
	
	public static Image headerImage;

	/**
	 * Mode -1 tells parseMenu that the text has no title entry and that it should fill the
	 * alternate ListData instance instead of the main one.
	 */
	public static final com.pelderen.holder.ListData loadCommandSet(int key) {
		
		String commands = LocalizedMenus.extractCommandLabel(key);
		
		if(commands != null)
			return LocalizedMenus.parseMenu(commands, -1);
		
		return null;
	}		
	
	/**
	 * Loads the resource when none is loaded yet and returns null when there is no <CommandLabels>
	 * section. The key must be present in that section: otherwise indexOf gives -1, both substring
	 * bounds are built from it, and the call throws.
	 */
	public static final String extractCommandLabel(int key) {
		
 		
		if (menuResourceText == null)
			loadResource(WeatherNavigator.settings.langId);	
		
		if(menuResourceText.indexOf("<CommandLabels>") < 0)
			return null;
		
		String sectionData = 
			menuResourceText.substring(menuResourceText.indexOf("<CommandLabels>") + "<CommandLabels>".length(), menuResourceText.indexOf("</CommandLabels>"));
		
		String itemText = sectionData.substring(sectionData.indexOf("<" + key + ">") + ("<" + key + ">").length(), sectionData.indexOf("</" + key + ">"));
		
		return itemText;
	}	
	
	/**
	 * Loads /header.png from the application resources and caches it in headerImage. On failure it
	 * returns null and leaves headerImage unchanged.
	 */
	public static final Image loadHeaderImage() {
		
		try {
			headerImage = Image.createImage("/" + "header.png");
			
			return headerImage;
		
		} catch(Exception e){ e.printStackTrace(); }	
		
		return null;
	}
	
	/**
	 * Builds a radio group from the menu's labels and preselects the saved setting for that menu.
	 * Menu 1015 preselects the language, 1020 the temperature units, 1017 the other units, 1025
	 * and 1026 the wind units, and 1018 the date format. Because selectedIndex is the saved value,
	 * the option order in the resource must match the values of each setting. Other menu ids add
	 * nothing to the form.
	 */
	public static final void showMenu(com.pelderen.form.ListForm form, int menuId) {
		
		com.pelderen.holder.ListData menuData = null;
		String[] tempData = null;

		// menu 1015 shows the entries of menu 1016
		if (menuId == 1015)
			menuData = getMenuEntries(1016);
		else 
			menuData = getMenuEntries(menuId);
		if (menuData != null) {
			tempData = new String[menuData.labels.length];
			for (int i = 0; i < menuData.labels.length; i++) {
				tempData[i] = menuData.labels[i];
			}
		}

		switch(menuId)
		{
		case 1015:
			if (tempData != null) {
				radioGroup =  createRadioGroup(form, null, tempData);
				radioGroup.setLayout(1);
				radioGroup.selectedIndex = WeatherNavigator.settings.langId;				
				form.addItem(radioGroup);
			}
			break;

		case 1020:
			if (tempData != null) {
				radioGroup =  createRadioGroup(form, null, tempData);
				radioGroup.setLayout(1);
				radioGroup.selectedIndex = WeatherNavigator.settings.tempUnits;
				form.addItem(radioGroup);
			}
			break;

		case 1017:
			if (tempData != null) {
				radioGroup =  createRadioGroup(form, null, tempData);
				radioGroup.setLayout(1);
				radioGroup.selectedIndex = WeatherNavigator.settings.otherUnits;				
				form.addItem(radioGroup);
			}
			break;

		case 1025:
		case 1026:
			if (tempData != null) {
				radioGroup =  createRadioGroup(form, null, tempData);
				radioGroup.setLayout(1);
				radioGroup.selectedIndex = WeatherNavigator.settings.windUnits;
				form.addItem(radioGroup);
			}
			break;			
		case 1018:
			if (tempData != null) {
				radioGroup =  createRadioGroup(form, null, tempData);
				radioGroup.setLayout(1);
				radioGroup.selectedIndex = WeatherNavigator.settings.dateFormat;
				form.addItem(radioGroup);
			}
			break;
		}
		// createRadioGroup also stores each group in the static radioGroup field, and clearing it
		// here keeps that field from holding the form's widget.
		radioGroup = null;
	}	

	/**
	 * MainForm.resetWidget runs first. The commands removed are those from the most recent
	 * createCommands call.
	 */
	public static final void removeCommands(com.pelderen.form.BaseForm form) {

		MainForm.resetWidget();

		if (menuCommands != null) {
			for (int i = 0; i < menuCommands.length; i++) {
				form.removeCommand(menuCommands[i]);
			}
		}
	}	
	
	public static final void addCommands(Displayable parentForm, Command[] cmds) {

		if (cmds != null) {
			for (int i = 0; i < cmds.length; i++) {
				if(cmds[i] != null)
					parentForm.addCommand(cmds[i]);
			}
		}
	}		

	/**
	 * Makes one Command per label, all at priority 2, and replaces menuCommands. removeCommands
	 * must therefore run before this if the previous set is to be removed. A code below 900 is
	 * used directly as the LCDUI command type; for example, 4 is Command.OK. Any code of 900 or
	 * more becomes Command.BACK.
	 */
	public static final void createCommands(Displayable parentForm, int id, com.pelderen.holder.ListData menuData) {

		try {
			String cmdLabel = null;
			if (menuData != null) {
				menuCommands = new Command[menuData.labels.length];

				for (int i = 0; i < menuCommands.length; i++) {
					cmdLabel = menuData.labels[i];
					if (cmdLabel == null)
						cmdLabel = "";
					// types of 900 and above become back commands
					int type = menuData.codes[i];
					if (type >= 900)
						type = Command.BACK;
					
					Command c = new Command(cmdLabel, type, 2);

					menuCommands[i] = c;
				}	
				addCommands(parentForm, menuCommands);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}			

	private static com.pelderen.widget.RadioGroup createRadioGroup(com.pelderen.form.ListForm form, String caption, String[] labels) {

		radioGroup = new com.pelderen.widget.RadioGroup(3, form.getHeaderHeight(), caption, labels, 0, form);
		return radioGroup;
	}	
	
	public static final DetailForm getDetailForm() {
		
		return DetailForm.getInstance();	
		
	}
	
	/**
	 * For request types 1006 and 1007, messagePrefix is put in front of the message part (index
	 * 1); every other type is returned as getMessageParts built it.
	 */
	public static final String[] getPrefixedMessage( int reqType) {
					
		String[] tempData = getMessageParts(reqType);
		
		switch(reqType) {
			
			case 1006:
			case 1007:	
				tempData[1] = messagePrefix + tempData[1];
				break;
		}
		
		return tempData;
	}		


    /**
     * Returns {title, message} taken from <Messages><type><Title>...</Title><Msg>...</Msg></type>.
     * Returns null when the section or the type's number is not found. A stored language of 0, or
     * a missing one (-1), leaves langId as it is. The resource is reloaded when the held text is
     * null or shorter than 20 characters after trimming.
     */
    public static final String[] getMessageParts(int type){
    	
    	String title = "";
    	String message = "";
    	String entry = null;
    	String[] result = null;
    	String tag = "";

    	// preference slot 5 holds the language
    	int prefId=AppStorage.loadPreference(5);
    	
		if (prefId > 0)
			WeatherNavigator.settings.langId = prefId;    	
    	
		if (menuResourceText == null || menuResourceText.trim().length() < 20)
			loadResource(WeatherNavigator.settings.langId);    	
    	    	
    	if (menuResourceText.indexOf("<Messages>") > 0) {
    	
    		entry = menuResourceText.substring(menuResourceText.indexOf("<Messages>") + "<Messages>".length(), menuResourceText.indexOf("</Messages>"));
    		
    		tag = "" + type;

    		if (entry.indexOf(tag) > 0) {

    			entry = entry.substring(entry.indexOf("<" + type + ">") + ("<" + type + ">").length(), entry.indexOf("</" + type + ">"));

    			title = entry.substring(entry.indexOf("<Title>") + "<Title>".length(), entry.indexOf("</Title>"));

    			message = entry.substring(entry.indexOf("<Msg>") + "<Msg>".length(), entry.indexOf("</Msg>"));
    			
    			result = new String[]{title, message};
    		}
    	}	    	
    	return result;
    }
    
	/**
	 * Returns the raw text between <menuId> and </menuId> inside the <Menu> section, or "" when
	 * either tag is missing. Here the reload threshold is a trimmed length under 10.
	 */
	public static final String getMenuText(int menuId){
		
		int idxStart = 0;
		int idxEnd  = 0;
		String openTag = null;
		String menuText = "";

		int prefId=AppStorage.loadPreference(5);    		
		if (prefId > 0)
			WeatherNavigator.settings.langId = prefId;    	
		
		if (menuResourceText == null || menuResourceText.trim().length() < 10)
			loadResource(WeatherNavigator.settings.langId);

		String menuSection = menuResourceText.substring(menuResourceText.indexOf("<Menu>") + "<Menu>".length(), menuResourceText.indexOf("</Menu>")); 
		
		openTag = "<" + menuId + ">";
		
		idxStart = menuSection.indexOf(openTag);
		
		if(idxStart >= 0)
			idxStart += openTag.length(); 
		
		idxEnd = menuSection.indexOf("</" + menuId + ">");
		
		if(idxStart >= 0 && idxEnd > 0)
			menuText = menuSection.substring(idxStart, idxEnd);

		return menuText;
	}	
    
	/**
	 * Reads the UTF-8 resource one character at a time into a StringBuffer, then replaces
	 * menuResourceText with the result. On failure it prints a message and keeps the previous
	 * text.
	 */
	public static final void loadResource(int languageId){

		InputStream is = null;

		try {

			Class c = new LocalizedMenus().getClass();

			is = c.getResourceAsStream(getResourceName(languageId));

			StringBuffer buff = new StringBuffer();

			InputStreamReader isReader = new InputStreamReader(is, "UTF8");
			int i = -1;

			while ((i = isReader.read()) > -1)
				buff.append((char)i);
			
			isReader.close();

			menuResourceText = buff.toString();

		} catch (Exception e) {
			System.out.println("Couldn't able to load the file");
			
		}
	}
    
	
	/**
	 * Maps ids 0 to 4 to English, Spanish, German, French and Italian resource files; any other id
	 * falls back to English.
	 */
	private static String getResourceName(int selIdx) {
		
		switch (selIdx) {
			case 0:
				return "/mainmenu_en.res";
			case 1:
				return "/mainmenu_sp.res";
			case 2:
				return "/mainmenu_ge.res";
			case 3:
				return "/mainmenu_fr.res";
			case 4:
				return "/mainmenu_it.res";
			default:
				return "/mainmenu_en.res";
		}
	}		
	
	/**
	 * The menu key is passed as parseMenu's mode, so the first entry becomes the holder's title
	 * and the main ListData instance is filled.
	 */
	public static final com.pelderen.holder.ListData getMenuEntries(int menuKey){
		String listData = null;
		com.pelderen.holder.ListData menuEntries = null;
		listData = LocalizedMenus.getMenuText(menuKey);
		menuEntries = LocalizedMenus.parseMenu(listData, menuKey);
		return menuEntries;
	}

	/**
	 * Splits menuData into the entries between each '<' and the next '>', then splits each entry
	 * on '#' into label#code#flag#value[#menuMode]. Any exception, including a null
	 * menuData, gives null.
	 */
	public static final com.pelderen.holder.ListData parseMenu(String menuData, int mode) {
		int start = 0;
		int end = 0;
		Vector tempVector = new Vector(5,5);
		String menuItem = null;
		int count = 0;		

		try {        

			start = menuData.indexOf("<");
			end = menuData.indexOf(">");

			// Each '<' pairs with the first '>' after it, and text outside the brackets is
			// skipped. For example, "<Title><Opt#4#0#x>" gives two entries.
			while(start >= 0 && end >= 0) {
				count ++;
				
				menuItem = menuData.substring(start + 1, end);

				if(mode == 1000 && count == 10 && AccuweatherMain.appType == 2) {
					// the tenth entry of menu 1000 is left out for app type 2
				} else	tempVector.addElement(menuItem);

				start = menuData.indexOf("<", end + 1);
				end = menuData.indexOf(">", start);
			}

			currentHolder = null;
			
			// A real menu id fills the shared main ListData instance, so each new parse replaces
			// the contents an earlier caller may still be holding.
			if(mode != -1)
				currentHolder = com.pelderen.holder.ListData.getInstance();
			else {
				// Only the first parse after WeatherNavigator.initialized is set gets a copy of the alt
				// instance. Later ones share the alt instance.
				if(WeatherNavigator.initialized) {
					currentHolder = new com.pelderen.holder.ListData(com.pelderen.holder.ListData.getAltInstance());
					WeatherNavigator.initialized = false;
				} else
					currentHolder = com.pelderen.holder.ListData.getAltInstance();
			}
			
			// tempVector is never null here. An empty one returns null after currentHolder has
			// already been chosen, without allocating anything in it.
			if (tempVector == null || tempVector.size() <= 0)
				return null;

			// with a menu id the first entry is the menu's title
			if(mode != -1) {
				currentHolder.allocate(tempVector.size() - 1);				
				currentHolder.blockType = 1;
				// Records the menu id as endScreen and sets blockType to 1 for holders built from
				// a menu id. Holders parsed with mode -1 keep the values they already had.
				currentHolder.endScreen = mode;
			} else
				currentHolder.allocate(tempVector.size());
				
			
			
			String[] menuTemp = null;
			int code = 0;
			int flag = 0;
			int menuMode = -1;
			
			for (int i = 0; i < tempVector.size(); i++) {
				menuTemp = null;
				menuTemp = com.pelderen.handler.RecordParser.split((String) tempVector.elementAt(i),"#");

				if (menuTemp != null) {
					if (i == 0 && mode != -1)	{
						currentHolder.name = pickLocalized(menuTemp[0]);
						
					} else {
						// Items with empty code, flag or mode fields fall back to 0, 0 and
						// -1, because these are reset after every entry.
						if(menuTemp[1] != null && menuTemp[1].trim().length() > 0)
							code = Integer.parseInt(menuTemp[1]);

						if(menuTemp[2] != null && menuTemp[2].trim().length() > 0)
							flag = Integer.parseInt(menuTemp[2]);

						if(menuTemp.length >= 5 && menuTemp[4] != null && menuTemp[4].trim().length() > 0)
							menuMode = Integer.parseInt(menuTemp[4]);

						// Adds one item from the entry's fields. For example, "Settings#1015#0#x"
						// adds code 1015, label "Settings", flag 0, value "x" and menu mode -1.
						currentHolder.add(code, menuTemp[0], flag, menuTemp[3], menuMode);
					}
				}
				
				code = 0;
				flag = 0;
				menuMode = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return currentHolder;
	}

	/**
	 * Picks the part at index langId from a '|'-separated string. For example, "Yes|Sí|Ja" gives
	 * "Sí" when langId is 1, and gives "Yes" when langId is 4 because that part is missing. A null
	 * part also falls back to the first part.
	 */
	public static final String pickLocalized(String localizedString) {
		
		String[] arrLangParts = null;
		int langId = WeatherNavigator.settings.langId;
		
		arrLangParts = com.pelderen.handler.RecordParser.split(localizedString, "|");
		
		if(arrLangParts == null)
			return "";
		else if (arrLangParts.length > langId && arrLangParts[langId] != null)
			return arrLangParts[langId];
		else return arrLangParts[0];
	}	
	
	/**
	 * True only on screen 1000 with a non-blank tickerText.
	 */
	public static final boolean hasTickerText() {
		
		if(WeatherNavigator.screenId != 1000)
			return false;
		else if (tickerText == null || tickerText.trim().length() < 1)
			return false;
		else return true;
	}
}
