package com.valneno.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Breaks text into lines full of words, subject to a given max length.
 * Takes the text and the width at which it is to be wrapped.
 */
public class WordWrap {

	private static boolean debug = false;

	public static void main(String[] args)
	{
		String sampleText =
"   We knew that the elements of industry best practice alone are " +
"not enough. Management commitment to investment and training are not enough. " +
"\n" +
"  -test1\n" +
"  -test2\n" +
"  -test3\n"+
"Innovative Quality programmes that explicitly include holistic concepts such as Robert " +
"Pirsig's <I>Zen and the Art of Motorcycle Maintenance</I> and hullabullabalooowikkiwikkizingdong, " +
"which much of the industry would " +
"consider too radical to experiment with are not enough. Years " +
"of experience are not enough, nor are years of academic study.";
		if (args.length>0)	// read the sample text from the file named in the first argument
		{
			try
			{
				BufferedReader inputFile = new BufferedReader(new FileReader(args[0]));
				System.out.println("reading file " + args[0] + "...");
				sampleText = "";

				while (inputFile.ready())
				{
					sampleText = sampleText + inputFile.readLine() + '\n';
				}
				inputFile.close();

			}
			catch (Exception f)
			{
			}
		}
        // draw a ruler across the top of the column
        System.out.println("          1         2         3         4         5         6         7");
        System.out.println("0123456789012345678901234567890123456789012345678901234567890123456789012345678");
		System.out.println(wrap(sampleText,72));
	}

	public static String wrap(String text)
	{
		return wrap(text,72);
	}

	/**
	 * A null text gives null, and a negative width returns the text unchanged. Each line breaks at
	 * a newline before width, otherwise at the last whitespace at or before width, otherwise at
	 * the first whitespace after it.
	 */
	public static String wrap( String text, int width )
	{
		int selectedWrapPoint = -1;

		if (text==null)
		{
			return null;
		}
		if (width<0)
		{
			return text;
		}

		if ((text.length()<=width))
		{
			// short enough already: return the text unchanged.
			// in this call, or in a recursive call, this is how text gets into output.
		return text;
		}

		pln(new StringBuffer("Wrapped string: ").append(text.substring(0,width/2)).append("...").toString());

		// Check for a newline before width.
		int newLinePosition = text.indexOf('\n');
		// Only the first newline in the remaining text is checked. When it comes before width, the
		// break is forced there.
		if ((newLinePosition!=-1)&&(newLinePosition<width))
		{
			selectedWrapPoint = newLinePosition;
			boolean forced = true;
		}
		pln(new StringBuffer("phase 1: selectedWrapPoint = ").append(selectedWrapPoint).toString());

		// go through the string backwards from width and look for whitespace.
		for (int i = width; (i > 0)&&(selectedWrapPoint==-1); i--)
		{
			if (Character.isWhitespace(text.charAt(i)))
			{
				selectedWrapPoint = i;
			}
		}
		pln(new StringBuffer("phase 2: selectedWrapPoint = ").append(selectedWrapPoint).toString());

		// if we didn't find anything backwards, we go forward and look for whitespace.
		if (selectedWrapPoint==-1)
		{
			// look for the first instance of whitespace after width
			for (int i = width; (i < text.length())&&(selectedWrapPoint==-1); i++)
			{
				if (Character.isWhitespace(text.charAt(i)))
				{
					selectedWrapPoint = i;
				}
			}

			if (selectedWrapPoint!=-1)	// did we find any whitespace?
			{
				for (int j = selectedWrapPoint; (j < text.length())&&(!(Character.isWhitespace(text.charAt(j)))); j++)
				{
					if (Character.isWhitespace(text.charAt(j)))
					{
						selectedWrapPoint = j;
					}
				}

			}
		}
		pln(new StringBuffer("phase 3: selectedWrapPoint = ").append(selectedWrapPoint).toString());

		// no whitespace at all, so the text can't be wrapped
		if (selectedWrapPoint<0)
		{
			return text;
		}

		try
		{
			// skip over a run of whitespace (other than newlines) at the wrap point
			while ((selectedWrapPoint<text.length()) && // Make sure we aren't at the End Of String
					((text.charAt(selectedWrapPoint)!='\n')
					&&(Character.isWhitespace(text.charAt(selectedWrapPoint)))) // We haven't wandered from whitespace
					&& (text.charAt(selectedWrapPoint+1)!='\n')
					&& (Character.isWhitespace(text.charAt(selectedWrapPoint+1)))
					)
			{
				selectedWrapPoint++;
			}
		}
		catch (Exception f) {} // We don't care if we run off of the end of the actual string.

		// trim the end of the first line and wrap the rest recursively
		return endTrim(text.substring(0,selectedWrapPoint))+"\n"+wrap(text.substring(selectedWrapPoint+1),width);
	}

	private static void pln(String txt)	{
		if (debug) System.out.println(txt);
	}

	/**
	 * Text shorter than 2 chars is returned as is, so a lone space survives.
	 */
	private static String endTrim( String txt )
	{
		String out = txt;
		if (txt==null)
		{
			return null;
		}
		else if (txt.length()<2)
		{
			return txt;
		}

		try
		{
			int j = (txt.length()-1);

			// step back over trailing whitespace
			while (j>=0&&Character.isWhitespace(txt.charAt(j)))
			{
				j--;
			}
			out = txt.substring(0,j+1);
		}
		catch (Exception f)
		{
		}
		return out;
	}
}
