/*
 * Carries a list of Cliente objects and an error text, converting both to and from an envelope
 * shaped {"error": ..., "respuesta": {"clientes": [...]}}. toJSON builds each element from that
 * Cliente's own JSON, and parseFromJSON rebuilds the array by passing each element to
 * Cliente.parseFromJSON.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetClientesResponse {
	private Cliente[] lista;
	
	private String error;
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public Cliente[] getLista() {
		return lista;
	}
	public void setLista(Cliente[] lista) {
		this.lista = lista;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();
		JSONObject res = null;
				
		obj.put("error", error);
		
		res = new JSONObject();
		JSONArray arr = new JSONArray();
		// A null lista, as in an error response, goes out as an empty array.
		if (lista != null) {
			for (Cliente cliente : lista) {
				arr.add(cliente.toJSON());
			}
		}
		
		res.put("clientes", arr);
		
		obj.put("respuesta", res);		
		
		return obj;
	}
	public GetClientesResponse parseFromJSON(JSONObject obj)
	{
		try {
			// Any failure from here on, such as an element that is not a JSONObject, is caught
			// below. The error text then reads "Exception " plus the message, and lista may hold
			// only the entries built before the failure, with null in the remaining slots.
			error = (String) obj.get("error");
			Object respuesta = obj.get("respuesta");
			
			if (respuesta != null)
			{
				JSONObject respObj = Varios.toJSONObject(respuesta);
				
				respuesta = respObj.get("clientes");				
				JSONArray arr = Varios.toJSONArray(respuesta);
							
				int cant = arr.size();
								
				lista = new Cliente[cant];
				
				int index = 0;
				for(int i = 0; i < cant; i++)
				{
					JSONObject objTmp = (JSONObject) arr.get(i);
						
					lista[index] = new Cliente().parseFromJSON(objTmp);
						
					index++;
				}
				
			}

		}catch(Exception e) {
			error = "Exception " + e.getMessage();
			e.printStackTrace();
		}
		
		return this;
	}
	
	
}
