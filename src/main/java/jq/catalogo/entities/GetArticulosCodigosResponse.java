/*
 * Carries a list of article codes and an error text. toJSON writes them as "error" plus a
 * "respuesta" object whose "codigo" array holds the codes, and parseFromJSON reads back the same
 * shape.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetArticulosCodigosResponse {

	private String[] codigos;
	private String error;
	
	//=========================//  GETTERS Y SETTERS
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String[] getCodigos() {
		return codigos;
	}
	public void setCodigos(String[] codigos) {
		this.codigos = codigos;
	}
	
	//=========================//  PARSEAR
	@SuppressWarnings("unchecked")
	public JSONObject toJSON() {
		try {
			JSONObject obj = new JSONObject();
			
			JSONArray artic = new JSONArray();
			
			obj.put("error", this.error);

			// A null codigos goes out as an empty array, which parses back as a zero-length array,
			// not null.
			if(this.codigos!=null){
				for (String object : codigos) {
					artic.add(object);
				}
			}
			
			JSONObject respuesta = new JSONObject();
			respuesta.put("codigo", artic);
			
			obj.put("respuesta", respuesta);
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			this.error = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Never returns null; failures go into error as "Exception " plus the message. A missing
	 * respuesta leaves codigos as it was.
	 */
	public GetArticulosCodigosResponse parseFromJSON(JSONObject obj) {
		try {
			this.error = (String) obj.get("error");
			
			Object respuestaObj = obj.get("respuesta");
			if(respuestaObj != null) {
				JSONObject respObj = Varios.toJSONObject(respuestaObj);
				JSONArray arr = (JSONArray) respObj.get("codigo");
				
				int cant = arr.size();
				this.codigos = new String[cant];
				for (int index = 0; index < cant; index++) {
					// Each entry must be a String. Otherwise the cast throws, the message goes
					// into error, and codigos is left partly filled.
					codigos[index] = (String) arr.get(index);
				}
				
			}
			
		}catch (Exception e) {
			this.error = "Exception "+e.getMessage();
			e.printStackTrace();
		}
		
		return this;
	}
}
