/*
 * Holds one parsed response: the integer "rs" code as result, and the object Gson produced as
 * data.
 */
package com.torrivia.liu.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseJSonResult<T> implements Serializable {
	private static final long serialVersionUID = 740687320938515781L;

	private int result;

	private Object data;

	public int getResult() {
		return result;
	}

	/**
	 * Both branches return the stored object unchanged, whether or not it is an ArrayList.
	 */
	public Object getData() {
		 if(data instanceof ArrayList){  
	            return data;  
	        }else{  
	            return data;  
	        }  
	}

	public void setResult(int ret) {
		this.result = ret;
	}

	public void setData(Object dt) {
		this.data = dt;
	}

}
