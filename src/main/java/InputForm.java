/*
 * Shows a form for typing a code by hand into a numeric field and routes its commands: back, about
 * and help are passed to BarCodeDecoder, and submit either hands an all-digit entry to
 * BarCodeDecoder.showList or shows a short error alert. The constructor makes the form current,
 * after an optional alert. showInput must then be called to add the label and field. Texts come
 * from a static table through ResourceTable.decodeName.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Form with a numeric text field for keying in a code by hand.

public class InputForm extends Form implements CommandListener, DataSource {
	
	
	private TextField m_input_field = null;
	private Display m_display = null;
	
	private final Command m_back_command = new Command(ResourceTable.decodeName(strings[4]), Command.BACK, 1);
	private final Command m_submit_command = new Command(ResourceTable.decodeName(strings[1]), Command.ITEM, 1);
	private final Command m_help_command = new Command(ResourceTable.decodeName(strings[0]), Command.HELP, 3);
	private final Command m_about_command = new Command(ResourceTable.decodeName(strings[3]), Command.ITEM, 3);

	
	private static String[] strings = {
		decode(toChars("")), decode(toChars("")), 
		decode(toChars("")), decode(toChars("")), 
		decode(toChars("")), decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), decode(toChars("")), 
		decode(toChars(""))
	};

	public final String getName() {
		// Returns the raw table entry without passing it through ResourceTable.decodeName, unlike
		// the command and title labels.
		return strings[8];
	}

	public InputForm(Alert alert, Display display) {
		super(ResourceTable.decodeName(strings[2]));
		m_display = display;
		// The field's maximum length comes from a property parsed as an int; a missing or
		// non-numeric value makes Integer.valueOf throw and the form is not built.
		int i = Integer.valueOf(BarCodeDecoder.getProperty(strings[5])).intValue();
		m_input_field = new TextField("", "", i, TextField.NUMERIC);
		addCommand(m_back_command);
		addCommand(m_submit_command);
		addCommand(m_help_command);
		addCommand(m_about_command);
		setCommandListener(this);
		if(alert != null){
			// The alert is shown first and the display switches to this form when it closes.
			display.setCurrent(alert, this);
			if (ScanCanvas.debugLevel == 0)
				return;
		}
		display.setCurrent(this);
	}

	/**
	 * Returns true once the label and field are appended and the field has focus; any failure is
	 * printed and false is returned.
	 */
	public boolean showInput() {
		reload();
		try {
			append(ResourceTable.decodeName(strings[10]));
			append(m_input_field);
			m_display.setCurrentItem(m_input_field);
			return true;
		}
		catch (Throwable t) {
			System.out.println(strings[9] + t);
		}
		reload();
		return false;
	}

	public void reload() {
	}

	public void commandAction(Command com, Displayable dis) {
		int flag = ScanCanvas.debugLevel;
		// Events from any other screen are ignored.
		if (dis != this) {
			return;
		}
		reload();

		// With debugLevel 0 each handled command returns after its action; otherwise control falls
		// through to the later checks.
		if (com == m_back_command) {
			BarCodeDecoder.goBack();
			if (flag == 0)
				return;
		}
		if (com == m_about_command) {
			BarCodeDecoder.showAbout();
			if (flag == 0)
				return;
		}
		if (com == m_help_command) {
			BarCodeDecoder.switchToHelp();
			if (flag == 0)
				return;
		}
		
		//
		// Attempt to process input field value
		//
		if(com == m_submit_command) {
			String s = m_input_field.getString();
			
			// Only an entry made entirely of digits is passed on; anything else reaches the error
			// alert.
			if (ParsedResult.isAllDigits(new StringCursor(s))) {
				BarCodeDecoder.showList(s);
				if (flag == 0)
					return;
			}
			try{
				Alert a1 = new Alert(ResourceTable.decodeName(strings[2]), ResourceTable.decodeName(strings[7]), null,
						AlertType.ERROR);
				// The error alert stays for 3000 ms and then returns to this form, so the user can
				// correct the entry.
				a1.setTimeout(3000);
				m_display.setCurrent(a1, this);
			}
			catch(Throwable t){
				 System.out.println(strings[6] + t);
			}
		}		
	}
	
	
	
	private static char[] toChars(String s) {
		// strings of two or more characters are only masked by the position key
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		// A one-character input is XORed with 0x44 before decode.
		chars[0] ^= 0x44;
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int key;
			// Per-character key chosen by index mod 5, e.g. index 6 uses case 1.
			switch (i % 5) {
			case 0:
				key = 7;
				break;
			case 1:
				key = 79;
				break;
			case 2:
				key = 11;
				break;
			case 3:
				key = 110;
				break;
			default:
				key = 68;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
