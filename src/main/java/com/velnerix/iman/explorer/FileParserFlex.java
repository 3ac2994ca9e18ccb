package com.velnerix.iman.explorer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits each text line into cells on one separator char. A cell wrapped in quoter chars may
 * contain the separator.
 */
public class FileParserFlex {
	protected FileInputStream is;
	protected LineNumberReader lnr;
	protected char separator;
	protected char quoter='"';
	/**
	 * 
	 *read row by the given separator
	 */
	public FileParserFlex(File fIn,char sepIn,char quoterIn) throws FileNotFoundException {
		this(fIn, sepIn);
		this.quoter=quoterIn;
	}
	public FileParserFlex(File fIn,char sepIn) throws FileNotFoundException {
		// A missing, non-file or unreadable input is rejected at once, before any stream is
		// opened.
		if( fIn == null || !fIn.exists() || !fIn.isFile() || !fIn.canRead() )
			throw new FileNotFoundException();
		is = new FileInputStream(fIn);
		// Reads with the platform default charset.
		InputStreamReader isrIn = new InputStreamReader(is);
		lnr = new LineNumberReader(isrIn);
		separator=sepIn;
	}
	/**
	 * return the current line number 
	 */
	public int getLineNumber(){
		return lnr.getLineNumber();
	}
	public void close(){
		try {
			is.close();
		} catch (IOException e) {	}
	}
	/**
	 * read one line from the opened file
	 * 
	 * @return  a Vector which include the data of cells or null.
	 */
	public Vector parseLine() {
		// Returns null both at end of file and on any read or parse error, so a caller's loop
		// stops the same way in both cases.
		try {
		String line = lnr.readLine();
		System.out.println("Line: "+line);
		if( line == null ) return null;
		return parseStringLine(line);
		} catch (Exception e) {
			return null;
		}
	}
	private Vector parseStringLine(String line){
		Vector v=null;
		String word="";
		boolean flagInSep = false;
		// flagLastSep starts true, so an empty line yields one empty cell and a leading separator
		// yields an empty first cell.
		boolean flagLastSep = true;
		try {
			// Separators come back as tokens, so a quoted cell split by the tokenizer can be
			// joined again: "a,b" gives tokens "a then , then b", which rebuild the single cell
			// a,b.
			StringTokenizer st=new StringTokenizer(line,""+separator,true);
			v=new Vector(st.countTokens());
			while(st.hasMoreTokens()){
				String temp=st.nextToken();
				if(temp.length()==1&&temp.charAt(0)==separator){	// if the string is a separator
					if(flagInSep)
						word+=temp;
					else{
						if(flagLastSep)
							v.add("");
						flagLastSep=true;
						continue;
					}
				}else if(flagInSep){										// if the string is inside the quotes
					if(temp.length()>=1&&temp.charAt(temp.length()-1)==quoter){
						// if end with two " ,insert the word to the line(the two "" on the end=one " in the word)
						if(temp.length()>=2&&temp.charAt(temp.length()-2)==quoter)
							if(temp.length()>=3&&temp.charAt(temp.length()-3)==quoter){	// if the string ends with """
								word+=temp.substring(0,temp.length()-2);
								v.add(word);
								flagInSep=false;
								word="";
							}
							else
								word+=temp.substring(0,temp.length()-1);
						else{				// end with a " the word end.
							word+=temp.substring(0,temp.length()-1);
							v.add(word);
							flagInSep=false;
							word="";
						}
					}
					else												// the middle part of the word
						word+=temp;
				}
				else if(temp.length()>1&&temp.charAt(0)==quoter){ // a "...
					flagInSep=true;
					word=temp.substring(1);
					if(temp.length()>=1&&temp.charAt(temp.length()-1)==quoter)	// if the string ends with "
						if(temp.length()>=3&&temp.charAt(temp.length()-2)==quoter)	// if the string is "...""
							if(temp.length()>=3&&temp.charAt(temp.length()-3)==quoter){	// if the string is "..."""
								word=word.substring(0,word.length()-2);
								v.add(word);
								flagInSep=false;
								word="";
							}
							else
								word=word.substring(0,word.length()-1);
						else{
							// A cell held in one token has each doubled quoter folded to one, then
							// the closing quoter dropped: "x""y" gives x"y.
							word=word.replaceAll("\"\"","\"");		// replace every "" to "
							word=word.substring(0,word.length()-1);
							v.add(word);
							flagInSep=false;
							word="";
						}
						
				}
				else
                {
                    v.add(temp);
                }
				flagLastSep=false;
			}
		} catch (Exception e) {
			// Any parse exception gives null, which callers treat like end of file.
			return null;
		}
		if(flagLastSep)
			v.add("");
		return v;
	}
}
