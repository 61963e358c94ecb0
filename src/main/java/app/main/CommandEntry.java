package app.main;

import br.framework.jme.midlet.MIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;

/** 
 * Holds a command together with a sort key derived from its type and priority,
 * so that the command menu can order its commands. Also provides static text helpers.
 */
public class CommandEntry
{
	Command command;

	public CommandEntry(CommandMenu commandMenu, Command command)
	{
		this.command = command;
	}

	/**
	 * Gets an int value indicating the order key for this command.
	 * @return The order key for this command.
	 */
	public final int getSortKey()
	{
		int commandType = command.getCommandType();
		int priority = command.getPriority();
		
        int value;            
        
        // Types are spaced 1,000,000 apart, so priority orders commands within a type, lower
        // first. A priority of 1,000,000 or more reaches the next type's band. Example: OK
        // priority 2 gives 1000002, which sorts before STOP priority 0 at 3000000.
        switch (commandType)
        {
            case Command.BACK:
                value = 7000000;
                break;
			case Command.CANCEL:
				value = 2000000;
				break;	
            case Command.EXIT:
                value = 8000000;
                break;
            case Command.HELP:
                value = 4000000;
                break;
            case Command.ITEM:
                value = 5000000;
                break;
            case Command.OK:
                value = 1000000;
                break;
            case Command.SCREEN:
                value = 6000000;
                break;
            case Command.STOP:
                value = 3000000;
                break;
            default:
                // An unknown type throws here, so it surfaces when the menu sorts during paint.
                throw new IllegalArgumentException("Invalid command type: " + commandType);
        }

        return value + priority;
	}


	/** 
	 * Format the date string into regional date format: dd/mm/yyyy for pt-BR,
	 * otherwise mm/dd/yyyy.
	 * @param src Source date, with parts separated by '/'.
	 * @param dstFormat The format of the source date (e.g. dd/MM/yyyy).
	 * @return Formatted date.
	 * @throws IllegalArgumentException if the date or format doesn't have three parts.
	 */
	public static String formatDate(String src, String dstFormat)
	{
		String[] data = split(src,'/');
		String[] format = split(dstFormat,'/');
		
		//Check format first
		if (data.length != format.length || format.length != 3)
		{
			throw new IllegalArgumentException("Invalid date or format. e.g. 01/01/2008 and dd/MM/yyyy.");
		}
		
		String day = null;
		String year = null;
		String month = null;

		// Parts are matched by format name regardless of case; any part not named dd or mm is
		// taken as the year. If dd or mm is absent, parseInt(null) throws NumberFormatException.
		for (int i = format.length - 1; i >= 0; i--)
	    {
			String aux = format[i].toLowerCase();
			if ("dd".equals(aux)) 
			{
			    day = data[i];	
			}
			else
				if ("mm".equals(aux)) 
				{
					month = data[i];	
				}
				else
				{
					year = data[i];
				}
		}
		
		String locale = LocaleSettings.getLocale();
		String dstDate = null;
		
		// Example: "1/2/2008" with "dd/MM/yyyy" gives "01/02/2008" for pt-BR and "02/01/2008"
		// otherwise.
		if(equalsIgnoreCase(locale,"pt-BR"))
		{
			dstDate = padWithZero(Integer.parseInt(day),2) + '/' + padWithZero(Integer.parseInt(month),2) + '/' + year;
		}
		else
		{
			dstDate = padWithZero(Integer.parseInt(month),2) + '/' + padWithZero(Integer.parseInt(day),2) + '/' + year;
		}
		
		return dstDate;	
	}
	
	/**
	 * Replaces the last separator (dot or comma) with the locale's decimal separator.
	 * If the source text hasn't any separator it returns the same string. 
	 * @param srcNumber The text where it contains decimal separator (comma or dot).
	 * @return Text using the locale's decimal separator.
	 */
	public static String normalizeDecimal(String srcNumber)
	{
		String dstNumber = srcNumber;
		char[] tmpSrcNumber = dstNumber.toCharArray();
		
		// Scans from the end, so only the last dot or comma is replaced. Example with '.' as
		// separator: "1,5" gives "1.5". A string with neither is returned unchanged.
		for (int i = tmpSrcNumber.length - 1; i >= 0; i--)
	    {
			if (tmpSrcNumber[i] == '.' || tmpSrcNumber[i] == ',')
	            {
				tmpSrcNumber[i] = LocaleSettings.getDecimalSeparator();
				dstNumber = new String(tmpSrcNumber);
				return dstNumber;
	            }
		}
		return dstNumber;
	}
	
	/** 
	 * Format the number to reduce the length of the text, abbreviating the 
	 * amount (e.g.: 1.000.000 > 1M).
	 * 
	 * Shortening rules: 
	 * 	K = 1.000 (three 0)
	 *  M = 1.000.000 (six 0)
	 *  B = 1.000.000.000 (nine 0)
	 *  T = 1.000.000.000.000 (twelve 0). 
	 * 
	 * @param srcNumber The number that will be formatted. 
	 * @return The abbreviated number.
	 */
	public static String abbreviateNumber(String srcNumber)
	{
	    srcNumber = normalizeDecimal(srcNumber);
	    char decimalSeparator = LocaleSettings.getDecimalSeparator();
		int decimalPos = srcNumber.indexOf(decimalSeparator);
		String dstNumber = null;
		// Only digits before the decimal separator count. Example with '.' as separator: "1234567"
		// has len 7, quoc 2, resto 1, giving "1" + ".23" + "M" = "1.23M".
		int len = decimalPos == -1 ? srcNumber.length() : decimalPos;
		int quoc = len / 3;
		int resto = len % 3;
		//checks if exists a prefix before the thousand group
		if (resto != 0 && quoc > 0) 
		{
			// The two digits after the leading group become decimals and are dropped when both are
			// zero. Example: "1000" gives "1K".
			String tmpStr = srcNumber.substring(resto,resto + 2);
			srcNumber = srcNumber.substring(0,resto);
			if (!tmpStr.equals("00"))
		     srcNumber += decimalSeparator + tmpStr;
		}
		else
			if (quoc > 1)
			{
				// A length that is an exact multiple of 3 keeps three leading digits. Example:
				// "123456" gives "123.45K"; "999" has case 0 and is returned unchanged.
				String tmpStr = srcNumber.substring(3,5);
				srcNumber = srcNumber.substring(0,3);
				if (!tmpStr.equals("00"))
			     srcNumber += decimalSeparator + tmpStr;
			}
		
		switch(quoc - (resto == 0 ? 1 : 0))
		{	
			// Thousand prefix format 
			case 1: dstNumber = srcNumber + 'K';
			break;

			// Million prefix format 
			case 2: dstNumber = srcNumber + 'M';
			break;

			// Billion prefix format 
			case 3: dstNumber = srcNumber + 'B';	
			break;

			// Trillion prefix format 
			case 4: dstNumber = srcNumber + 'T';
			break;

			default:
				dstNumber = srcNumber;
		}
		return dstNumber;	
	}
    
    
	/**
	 * This method split the srcString object into sub-strings where the find char is used as delimiter.  
	 * @param srcString String where the separator is present.
	 * @param findChar The separator char that is used to split the text.
	 * @return Array of strings splited by findChar.
	 */
	public static String[] split(String srcString, char findChar )
    {
        Vector result = new Vector();

        int index = 0;
        int position = 0;
        
        // Each piece is trimmed. Adjacent or trailing separators yield empty strings. Example: "a/
        // b/" gives "a", "b", "".
        while( (position=srcString.indexOf( findChar, index )) != -1 )
        {
            result.addElement( srcString.substring( index, position ).trim() );
            index = position + 1;
        }
        
        result.addElement( srcString.substring( index, srcString.length() ).trim() );
        
        String[] v = new String[ result.size() ];
        result.copyInto( v );

        return v;
    }
	
	/**
	 * Read the resource contained in the jar file and returns its content. 
	 * @param resName Resource name.
	 * @return Content of the resource, or the error message if reading failed.
	 */
	public static String readResource(String resName)
	{
        String ret = null;
        // A missing resource returns null.
        InputStream viIs = MIDlet.getInstance().getClass().getResourceAsStream(resName);
        if (viIs != null)
        {
            try
            {
            	StringBuffer content = new StringBuffer();
                int value;
                
                // Each byte becomes one char, so only single-byte encoded text comes through
                // unchanged.
                while ((value = viIs.read()) != -1)
                	content.append((char)value);
            	ret = content.toString();
            }
            catch (IOException ex)
            {
               ret = ex.getMessage(); 
            }
        	finally
        	{
        		try
        		{
        			viIs.close();
        		}
        		catch (IOException ex)
                {
        			// Ignore
                }
        	}
        }
		return ret;
	}
	
	/**
	 * Pad an integer number with zeros to two digits. 
	 * @param number The number that will be padded.
	 * @param digitsNum Not used; the result is always padded to two digits.
	 * @return A string representation of digits.
	 */
	public static String padWithZero(int number, int digitsNum)
	{
		StringBuffer n = new StringBuffer().append(number);
		String num = n.toString();
		// Pads to two characters. Example: 7 gives "07"; 123 and -5 are left as they are.
		int pad = 2 - num.length();
		StringBuffer aux = new StringBuffer().append(num);
		while(pad > 0) 
		{
			aux.insert(0, '0');
			pad--;
		}
		return aux.toString();		
	}
	
	/**
	 * Detect that the strings matches ignoring the case of the characters.
	 * @param s1 String that participate on the comparison.
	 * @param s2 String that participate on the comparison.
	 * @return true, if the strings match, otherwise false.
	 */
	public static boolean equalsIgnoreCase(String s1, String s2)
	{
	
		// Returns false if either side is null, including when both are null.
		if(s1 != null && s2 != null)
		{
			return(s1.toLowerCase().equals(s2.toLowerCase()));
		}
		return false;
	}
	
	/**
	 * Detect if the character is a whitespace character.
	 * @param ch Character that will be tested.
	 * @return true, if the character is a whitespace character; otherwise, false.
	 */
	public static boolean isWhitespace(char ch)
    {
		if ((ch == ' ') || (ch == '\t') || (ch == '\n') || (ch == '\r'))
	      {
	        return(true);
	      }
	      else
	      {
	        return(false);
	      }

    }
	
	/**
     * Determine whether the string has blank characters only or is a <i>null</i> reference.
     * @param src Character sequence.
     * @return true, if the src is a <i>null</i> reference or has blank characters only.
     */
    public static boolean isBlank(String src)
    {
        return(src == null || src.trim().length() == 0);
    }
    
    /**
     * Strip XML tags from the text, given as a string; returns plain text.
     * @param text to strip the tags from
     * @return text without XML tags or null if the text was null
     */
    public static String stripTags(String text)
    {
        if (text == null)
            return(null);
        
        StringBuffer stripped = new StringBuffer();
        
        char[] textChars = text.toCharArray();
        boolean inTag = false;
        int offset = 0;
        int len = 0;
        
        for (int i = 0; i < textChars.length; i++)
        {
            // Text before a tag is flushed when the tag opens. An unclosed '<' is kept with the
            // rest of the text, since len keeps counting from it.
            if (textChars[i] == '<' && !inTag)
            {
                stripped.append(textChars, offset, len);
                
                offset = i;
                len = 0;
                
                inTag = true;
            }
            else if (textChars[i] == '>' && inTag)
            {
                // The closing '>' is skipped and the next text run starts after it. Example:
                // "a<b>c" gives "ac".
                offset = i + 1;
                len = 0;
                
                inTag = false;
                continue;
            }
            
            len++;
        }
        
        if (len > 0)
            stripped.append(textChars, offset, len);
        
        return(stripped.toString().trim());
    }

	private CommandEntry(){}
}
