/*
 * Turns a JSON string, parsed with json-simple, or an already-parsed value into a JSONObject or
 * JSONArray. Any other input, null included, gives null. So does a parse failure or a value of the
 * other kind: toJSONObject("[1]") fails its cast. Failures leave their message in error, which a
 * later success never clears.
 */
package jq.catalogo.service;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Varios {

	
	public static String error;
	
	public static JSONObject toJSONObject(Object obj){
		
		try{
			JSONObject objTmp = null;
			
			if(obj instanceof String){
				String str = (String)obj;				
				objTmp = (JSONObject)new JSONParser().parse(str);
			}
			else if(obj instanceof JSONObject){
				objTmp = (JSONObject)obj;
			}
			
			return objTmp;
		}catch(Exception e){
			error = e.getMessage();
			return null;
		}
		
	}
	
	public static JSONArray toJSONArray(Object obj){
		
		try{
			JSONArray objTmp = null;
			
			if(obj instanceof String){
				String str = (String)obj;				
				objTmp = (JSONArray)new JSONParser().parse(str);
			}
			else if(obj instanceof JSONArray){
				objTmp = (JSONArray)obj;
			}
			
			return objTmp;
		}catch(Exception e){
			error = e.getMessage();
			return null;
		}
		
	}
}
