/*
 * Packs a character string two per byte and unpacks it again. encode drops a leading "+", puts
 * each even-position character in a byte's high nibble and the next in its low nibble, and pads an
 * odd length with the filler nibble 0xF. decode reverses this through a second table and returns
 * "err" on a misplaced filler. main runs one round trip and prints the bytes in hex through
 * logKey.
 */
package annotation;

import java.util.HashMap;
import java.util.Map;

public class Test {
	
	public static final String LEAD_IGNORE_CHARS = "+";
	private static final byte TBCD_FILLER = 0xF;
	
	
	public static void main(String[] args) throws Exception {
		byte[] t = encode("311279899288108");
		for(byte b : t)
			System.out.println(b);
		System.out.println(decode(t));
		logKey("test",t);
	}
	
	public static byte[] encode(String tbcdDigits)
    {
        byte[] result = null;
        byte[] strToEncode;

        if (tbcdDigits.startsWith(LEAD_IGNORE_CHARS))
        {
            strToEncode = tbcdDigits.substring(LEAD_IGNORE_CHARS.length()).getBytes();
        }
        else
        {
            strToEncode = tbcdDigits.getBytes();
        }

        // Rounds up: 15 characters give 7 + 1 = 8 bytes, the last holding one character and a
        // filler.
        int lengthOfResult = strToEncode.length / 2 + strToEncode.length % 2;
        result = new byte[lengthOfResult];

        for (int idx = 0; idx < lengthOfResult; idx++)
        {
            //
            // Char to encode in lower nibble (position 1, 3, 5 etc.)
            //
            int strPosLow = idx * 2 + 1;
            //
            // Char to encode in higher nibble (position 0, 2, 4 etc.)
            //
            int strPosHigh = idx * 2;

            char charHighToEncode = (char) strToEncode[strPosHigh];
            // 0x00 marks a missing low character, which encodeSingle turns into the filler.
            char charLowToEncode = 0x00;
            if (strPosLow < strToEncode.length)
            {
                charLowToEncode = (char) strToEncode[strPosLow];
            }

            // Example "123": byte 0 = 0x1 << 4 | 0x2 = 0x12, byte 1 = 0x3 << 4 | 0xF = 0x3F.
            result[idx] = (byte) (encodeSingle(charHighToEncode) << 4 | encodeSingle(charLowToEncode));

        }

        return result;
    }

	private static byte encodeSingle(char charToEncode) {
		if (charToEncode == 0x00)
		{
			return TBCD_FILLER;
		}
		return TBCD_ENCODE_SYM.get(charToEncode);
	}
	
	/**
	 * Maps the ten digits and '*', '#', 'a', 'b', 'c' to nibbles 0x0 to 0xE, leaving 0xF for the
	 * filler.
	 */
	private static final Map<Character, Byte> TBCD_ENCODE_SYM = new HashMap<Character, Byte>() {
		private static final long serialVersionUID = -713594926421800032L;

		{
			this.put('0', (byte) 0x0);
			this.put('1', (byte) 0x1);
			this.put('2', (byte) 0x2);
			this.put('3', (byte) 0x3);
			this.put('4', (byte) 0x4);
			this.put('5', (byte) 0x5);
			this.put('6', (byte) 0x6);
			this.put('7', (byte) 0x7);
			this.put('8', (byte) 0x8);
			this.put('9', (byte) 0x9);
			this.put('*', (byte) 0xA);
			this.put('#', (byte) 0xB);
			this.put('a', (byte) 0xC);
			this.put('b', (byte) 0xD);
			this.put('c', (byte) 0xE);
		}
	};
	
	public static String decode(byte[] tbcdEncoded)
    {
        byte highNibble;
        byte lowNibble;

        StringBuilder result = new StringBuilder();

        for (int idx = 0; idx < tbcdEncoded.length; idx++)
        {
            byte singleByte = tbcdEncoded[idx];

            // Masking before the shift keeps a negative byte's sign out: 0x3F gives high 3 and low
            // 15.
            highNibble = (byte) ((singleByte & 0xF0) >> 4);
            lowNibble = (byte) (singleByte & 0x0F);
            
            // A high filler is never accepted, and a low filler only in the last byte; either case
            // returns "err" and drops what was decoded so far.
            if ((highNibble != TBCD_FILLER)
                    && (!(lowNibble == TBCD_FILLER // Lower nibble may be a filler only at the end
                    && idx != tbcdEncoded.length - 1)))
            {
            	char decoded = (char) 0x00;
                // decodeSingle returns 0x00 for the filler, so a trailing filler adds nothing:
                // 0x3F yields just "3".
                if ((decoded = decodeSingle(highNibble)) != (char) 0x00)
                {
                    result.append(decoded);
                }
                if ((decoded = decodeSingle(lowNibble)) != (char) 0x00)
                {
                    result.append(decoded);
                }
            }
            else
            {
                // no further decoding if filler is present
            	return "err";
            }
        }

        return result.toString();
    }
	
	private static char decodeSingle(byte charToDecode)
    {
        if (charToDecode == TBCD_FILLER)
        {
            return 0x00;
        }

        Character dec = TBCD_DECODE_SYM.get(charToDecode);
        if (dec == null)
        {
            return 'f';
        }
        return dec;
    }
	
	/**
	 * 0xF has no entry because decodeSingle handles the filler before the lookup.
	 */
	private static final Map<Byte, Character> TBCD_DECODE_SYM = new HashMap<Byte, Character>() {
		private static final long serialVersionUID = 7832423255913229630L;

		{
			this.put((byte) 0x0, '0');
			this.put((byte) 0x1, '1');
			this.put((byte) 0x2, '2');
			this.put((byte) 0x3, '3');
			this.put((byte) 0x4, '4');
			this.put((byte) 0x5, '5');
			this.put((byte) 0x6, '6');
			this.put((byte) 0x7, '7');
			this.put((byte) 0x8, '8');
			this.put((byte) 0x9, '9');
			this.put((byte) 0xA, '*');
			this.put((byte) 0xB, '#');
			this.put((byte) 0xC, 'a');
			this.put((byte) 0xD, 'b');
			this.put((byte) 0xE, 'c');
		}
	};
	
	static void logKey(String msg,byte[] key) {
        StringBuilder buf = new StringBuilder();
        buf.append(msg);
        if (key != null) {
            for (int i = 0; i < key.length; i++) {
                // Bytes are signed, so 0xF3 reads as -13 and +256 restores 243; values below 16
                // get a leading zero so each byte prints as two hex digits.
                int ival = key[i];
                if (ival < 0) {
                    ival += 256;
                }
                if (ival<16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(ival).toUpperCase());
            }
        }
        System.out.println(buf.toString());
    }

}
