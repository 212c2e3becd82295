/*
 * Unchecked exception that carries a numeric response code and can render its message as a
 * one-field JSON error object. The code is 500 unless the two-argument constructor sets another.
 */
package com.solmeno.template;

public class TemplateException extends RuntimeException {

    private int responseCode = 500;
    
	public TemplateException(String s) {
		super(s);
	}
	
	public TemplateException(int responseCode, String s) {
        super(s);
	    this.responseCode = responseCode;
    }

    public TemplateException(Throwable throwable) {
		super(throwable);
	}

    public int getResponseCode() {
        return responseCode;
    }
    
    /**
     * String.valueOf turns a null message into the text null.
     */
    public String toJson() {
        // escape backslashes and quotes so the message stays a valid JSON string
        String message = String.valueOf(this.getMessage()).replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"error\":\""+message+"\"}";
    }
	
}
