/**
 * A parsed result holding a value; its string form is a fixed type name.
 */
public class LabelledValueB extends ParsedResult {


  public String value;
  private static String label = xorString(xorChars(""));
	
	
  public LabelledValueB(final String label, final String value) {
	  
    super(label);
    
    this.value = value;
  }
  
  public final String toString() {
	  
    return label;
    
  }


	/**
	 * First decoding pass: a single character is masked with a fixed value
	 */
	private static char[] xorChars(String string) {
        		
		char[] newString = string.toCharArray();
		
		if (newString.length < 2) {
			newString[0] = (char) (newString[0] ^ 0x74);
		}
		return newString;
	}
	

	private static String xorString(char[] string) {
		
		char xor[] = new char[5];
         
        xor[0] = 120;                      
        xor[1] = 24;                    
        xor[2] = 121;                      
        xor[3] = 66;                      
        xor[4] = 116;                    
		
		for (int j = 0; j < string.length; j++) {
			string[j] = (char) (string[j] ^ xor[j % 5]);
		}
		return new String(string).intern();
	}
}
