/*
 * Limits what can be typed into a text field. With no flags set, an insertion is rejected only
 * when its whole text appears inside the blocked character string. With flags set, every inserted
 * character must be a letter, a digit, or either, and the letter flag takes precedence over the
 * digit flag, which takes precedence over the combined flag.
 */
package com.raldavex.sutitravel;

import android.text.InputFilter;
import android.text.Spanned;

public class Filter implements InputFilter {
	  private boolean _isLetter = false;
	  private boolean _isDigit = false;
	  private boolean _isLetterAndDigit = false;
	  
	  public Filter() {
	  }
	  
	  public Filter(boolean isLetter, boolean isDigit, boolean isLetterAndDigit) {
	      _isLetter = isLetter;
	      _isDigit = isDigit;
	      _isLetterAndDigit = isLetterAndDigit;
	  }
	  
	  @Override
	  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		  if (!_isLetter && !_isDigit && !_isLetterAndDigit) {
			  String blockedChars = ":{}*|<>,!#$%&'*+/=?`~-[]()+";
              // The check is on the whole inserted text, so a typed "#" is rejected but a pasted
              // "ab#" passes. An empty insertion always matches, and returning "" for it changes
              // nothing.
              if(source != null && blockedChars.contains(""+source))
                  return "";
          }  else {
			  // One bad character rejects the whole insertion; an empty range passes.
			  for (int i = start; i < end; i++) {
				  if (_isLetter) {
					  if (!Character.isLetter(source.charAt(i))) {
						  return "";
					  }
				  }  else if (_isDigit) {
					  if (!Character.isDigit(source.charAt(i))) {
						  return "";		
					  }
				  }  else if (_isLetterAndDigit) {
					  if (!Character.isLetterOrDigit(source.charAt(i))) {
						  return "";	
					  }
				  }
			  }
		  }
	      // Returning null keeps the input exactly as it was entered.
	      return null;
	  }
	}
