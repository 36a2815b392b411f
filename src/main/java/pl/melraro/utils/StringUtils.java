/*
 * Null-tolerant string helpers for checking emptiness, joining a list, reading a stream into text
 * and removing accents. getConcatenatedString relies on getNotNull, so a null separator joins with
 * nothing between items.
 */
package pl.melraro.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.List;

public class StringUtils {
	private static final String TAG = StringUtils.class.getSimpleName();
	public static final String EMPTY = "";

	public static boolean isNullOrEmpty( String s ) {
		return ( s == null || s.length() == 0 );
	}

	public static String getConcatenatedString( List<String> list, String separator ) {
		separator = getNotNull( separator );
		StringBuilder sbBuilder = new StringBuilder();
		if( list != null ) {
			final int len = list.size();
			for( int i = 0 ; i < len ; i++ ) {
				// The builder's length decides the separator, so leading empty items add none:
				// ["", "a"] gives "a", while ["a", "", "b"] with "," gives "a,,b".
				if( sbBuilder.length() > 0 ) {
					sbBuilder.append( separator );
				}
				sbBuilder.append( list.get( i ) );
			}
		}
		return sbBuilder.toString();
	}

	/**
	 * Reads the whole stream line by line, ending each line with the system line separator.
	 * Returns null when reading fails.
	 */
	public static String streamToString( InputStream is, String encoding ) {
		StringBuilder sb = new StringBuilder();
		String line;
		String streamOut = null;
		BufferedReader br = null;
		try {
			// An unknown encoding name throws UnsupportedEncodingException, an IOException, so the
			// method returns null.
			br = new BufferedReader( new InputStreamReader( is, encoding ) );
			String newLineDelimiter = System.getProperty( "line.separator" );
			if( newLineDelimiter == null ) {
				newLineDelimiter = "\n";
			}
			while( ( line = br.readLine() ) != null ) {
				sb.append( line );
				// The last line also gets a separator: the input "a\nb" returns "a\nb\n" when the
				// separator is "\n".
				sb.append( newLineDelimiter );
			}
			streamOut = sb.toString();
		} catch( IOException e ) {
			e.printStackTrace();
		} finally {
			if( br != null ) {
				try {
					// Closing the reader also closes the stream it wraps.
					br.close();
				} catch( IOException e ) {
					Log.w( TAG, "StringUtils.streamToString IOException", e );
				}
			}
		}
		return streamOut;
	}

	public static String stripDiacriticas( String input ) {
		if( input == null ) {
			return null;
		}
		// NFD splits an accented letter into its base and a combining mark, for example "é" into
		// "e" plus U+0301, and the regex then removes the mark; letters with no decomposition,
		// such as "ł", stay unchanged.
		String out = Normalizer.normalize( input, Normalizer.Form.NFD );
		out = out.replaceAll( "\\p{InCombiningDiacriticalMarks}+", "" );
		return out;
	}

	public static String getNotNull( String s ) {
		return ( s == null ) ? EMPTY : s;
	}

}
