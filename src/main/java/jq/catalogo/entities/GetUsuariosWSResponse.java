/*
 * Carries an array of Usuario records plus an error text, in the shape {"error": ..., "respuesta":
 * {"usuario": [...]}}. Each element is written with Usuario.toJSON(false), which is the bare
 * record without its own envelope. That is the same flat form that Usuario.parseFromJSON reads
 * back during parseFromJSON.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetUsuariosWSResponse {
	private boolean correct;
	
	private String error;
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	
	public boolean isCorrect() {
		return correct;
	}
	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
	
	private Usuario[] usuario;
	
	public Usuario[] getUsuarios() {
		return usuario;
	}
	public void setUsuarios(Usuario[] lista) {
		this.usuario = lista;
	}
	@SuppressWarnings("unchecked")
	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();
				
		obj.put("error", error);
		
		JSONObject res = new JSONObject();
		JSONArray arr = new JSONArray();
		// usuario must be set before this call, because the loop dereferences the array and each
		// of its elements directly.
		for (Usuario usuarioTmp : usuario) {
			arr.add(usuarioTmp.toJSON(false));
		}
		
		res.put("usuario", arr);
		
		obj.put("respuesta", res);		
		
		return obj;
	}
	public GetUsuariosWSResponse parseFromJSON(JSONObject obj)
	{
		try {
			error = (String) obj.get("error");
			Object respuesta = obj.get("respuesta");
			
			if (respuesta != null)
			{
				JSONObject respObj = Varios.toJSONObject(respuesta);
				
				respuesta = respObj.get("usuario");
				
				JSONArray arr = Varios.toJSONArray(respuesta);
							
				int cant = arr.size();
								
				usuario = new Usuario[cant];
				
				int index = 0;
		
					for(int i = 0; i < cant; i++)
					{
						JSONObject objTmp = (JSONObject) arr.get(i);
						// Usuario.parseFromJSON catches its own errors and returns null. A bad
						// record therefore leaves a null slot here instead of reaching the catch
						// below.
						usuario[index] = new Usuario().parseFromJSON(objTmp);					
						
						index++;
					}
				}			
		}catch(Exception e) {
			e.printStackTrace();
			error = "Exception " + e.getMessage();
		}
		
		return this;
	}
	
}
