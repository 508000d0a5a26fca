/*
 * Holds a set of default key/value pairs and a list of promoted Articulo items, and serializes
 * them inside an error/respuesta envelope. The defaults are kept only as a JSON string, so
 * putDefault and getDefault parse that string on every call. toJSON writes it as a string value
 * under "defaults", and parseFromJSON reads it back as the same string.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GetDefaultsResponse {
	private String defaultsJSON = null;
	
	private String error;
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	
	/**
	 * Parses the stored string, adds or replaces the key, then serializes again. Starting from
	 * null, putDefault("k", 1) leaves the string {"k":1}; until then getDefault returns null for
	 * every key.
	 */
	public void putDefault(Object key, Object value) throws ParseException
	{
		 JSONObject temp;
		if (defaultsJSON == null)
			temp = new JSONObject();
		else
		{
			JSONParser parser = new JSONParser();
							
			temp = (JSONObject) parser.parse(defaultsJSON);
		}
		
		temp.put(key, value);
		
		defaultsJSON = temp.toJSONString();
	}
	
	public Object getDefault(String key) throws ParseException
	{
		if (defaultsJSON == null)
			return null;
					
		JSONParser parser = new JSONParser();
		
		JSONObject temp = (JSONObject) parser.parse(defaultsJSON);
		
		return temp.get(key);
	}
	
	public String getDefaults() throws ParseException
	{
		return defaultsJSON;
	}
	
	private Articulo[] promociones;

	public Articulo[] getPromociones() {
		return promociones;
	}
	public void setPromociones(Articulo[] promociones) {
		this.promociones = promociones;
	}
	
	/**
	 * With formatoRespuesta true the whole envelope is returned; with false only the inner object.
	 * Promotions are written with Articulo.toJSON(false), and a null promociones array becomes a
	 * JSON null.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJSON(boolean formatoRespuesta)
	{
		JSONObject obj = new JSONObject();
		JSONObject resp = null;
				
		obj.put("error", error);
		
		resp= new JSONObject();
		
		resp.put("defaults", defaultsJSON);
		JSONArray promos = null;
		if (promociones != null) {
			promos = new JSONArray();
			for (Articulo art : promociones)
				promos.add(art.toJSON(false));
		}
		resp.put("promociones", promos);
		
		obj.put("respuesta", resp);
		if (formatoRespuesta)
			return obj;
		else
			return resp;
	}
	
	public GetDefaultsResponse parseFromJSON(JSONObject obj)
	{
		try {
			error = (String) obj.get("error");
			Object respuesta = obj.get("respuesta");

			if (respuesta != null)
			{
				obj = Varios.toJSONObject(respuesta);
				
				defaultsJSON = (String) obj.get("defaults");
				
				JSONArray arr = (JSONArray) obj.get("promociones");
				
				// Cleared first so that an absent or empty "promociones" array leaves null rather
				// than the list from an earlier parse.
				promociones = null;
				
				if (arr != null && arr.size() > 0)
				{
					int cant = arr.size();
					
					promociones = new Articulo[cant];
	
					int index = 0;
					for(int i = 0; i < cant; i++)
					{
						JSONObject objTmp = (JSONObject) arr.get(i);
						{
							promociones[index] = new Articulo().parseFromJSON(objTmp);
							
							index++;
						}
					}
				}
			}
		}catch(Exception e) {
			error = "Exception " + e.getMessage();
			e.printStackTrace();
		}
		
		return this;
	}
	
}
