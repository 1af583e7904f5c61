/**
 * A parsed result holding a value; its string form is a fixed type name.
 */
public class LabelledValueA extends ParsedResult {
	
	public String value;
    private static String label = xorString(xorChars(""));	
	
  public LabelledValueA(final String label, final String value) {
	  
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
			newString[0] = (char) (newString[0] ^ 0x0E);
		}
		
		return newString;
	}
	

	
	/**
	 * Decrypt string
	 * 
     */
	private static String xorString(char[] char_array) {
		
		char[] newString = char_array;
		
		char xor[] = new char[5];
         
        xor[0] = 119;                      
        xor[1] = 42;                      
        xor[2] = 120;                      
        xor[3] = 76;                       
        xor[4] = 14;                       
		
		for (int j = 0; j < newString.length; j++) {
			newString[j] = (char) (newString[j] ^ xor[j % 5]);
		}

		return new String(newString).intern();
	}	
}
