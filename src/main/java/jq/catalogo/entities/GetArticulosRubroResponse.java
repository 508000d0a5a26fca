/*
 * Carries parallel arrays of article codes and their rubros. On the wire each pair is one string
 * joined by the character with code 2. toJSON trims both parts and joins them, and parseFromJSON
 * splits them back into the two arrays.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetArticulosRubroResponse {

	private String[] codigos;
	private String[] rubros;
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
	public String[] getRubros() {
		return rubros;
	}
	public void setRubros(String[] rubros) {
		this.rubros = rubros;
	}
	
	//=========================//  PARSEAR
	@SuppressWarnings("unchecked")
	public JSONObject toJSON() {
		try {
			JSONObject obj = new JSONObject();
			
			JSONArray artic = new JSONArray();
			
			obj.put("error", this.error);
			
			// Must be the same separator that parseFromJSON splits on.
			char separador = 2;

			// Pairs are written only when both arrays exist and have equal length; otherwise the
			// array goes out empty. A null entry in either throws on trim, and the method returns
			// null with the message in error.
			if(this.codigos!=null && this.rubros!=null && this.codigos.length==this.rubros.length){
				
				for (int index = 0; index < this.codigos.length; index++) {
					String codigo = codigos[index];
					String rubro = rubros[index];
					artic.add(codigo.trim()+String.valueOf(separador)+rubro.trim());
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
	
	public GetArticulosRubroResponse parseFromJSON(JSONObject obj) {
		try {
			this.error = (String) obj.get("error");
			
			Object respuestaObj = obj.get("respuesta");
			if(respuestaObj != null) {
				JSONObject respObj = Varios.toJSONObject(respuestaObj);
				// A missing respuesta leaves both arrays as they were. A respuesta without a
				// codigo array throws, and the message is recorded in error.
				JSONArray arr = (JSONArray) respObj.get("codigo");
				
				int cant = arr.size();
				
				char separador = 2;
				this.codigos = new String[cant];
				this.rubros = new String[cant];
				
				for (int index = 0; index < cant; index++) {
					String strTmp = (String) arr.get(index);
					
					// For example, "A1" + char 2 + "X" gives codigo "A1" and rubro "X". The limit
					// -1 keeps an empty rubro as ""; a missing separator leaves codigos set and
					// rubros[index] null.
					String[] arrTmp = strTmp.split(String.valueOf(separador), -1);
					try {
						codigos[index] = arrTmp[0];
						rubros[index] = arrTmp[1];
					}catch (Exception e) {
						//no puede hacer split del string
					}
				}
				
				return this;
			}
			
		}catch (Exception e) {
			this.error = "Exception "+e.getMessage();
			e.printStackTrace();
		}
		
		return this;
	}
}
