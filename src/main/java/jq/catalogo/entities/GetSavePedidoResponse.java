/*
 * Reports whether an order was saved, in the shape {"error": ..., "respuesta": {"guardado":
 * true|false}}. parseFromJSON also checks that shape, recording ERROR_NO_RESPETA_JSON and
 * saved=false when "guardado" is missing.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONObject;

public class GetSavePedidoResponse {
	private Boolean saved;
	
	private String error;
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	
	public Boolean isSaved() {
		return saved;
	}
	public void setSaved(Boolean saved) {
		this.saved = saved;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();
		JSONObject resp = null;
				
		obj.put("error", error);
		
		// Once error is set, the respuesta entry is written as null, so this method never sends an
		// error and a saved flag together.
		if (error == null)
		{
			resp = new JSONObject();
		
			resp.put("guardado", saved);
		}
		obj.put("respuesta", resp);
		
		return obj;
	}
	
	public static String ERROR_NO_RESPETA_JSON = "No respeta json.";
	public static String ERROR_NO_RESPETA_FORMATO_JSON = "No respeta formato JSON.";
	
	public GetSavePedidoResponse parseFromJSON(JSONObject obj)
	{
		try {
			error = (String) obj.get("error");
			Object respuesta = obj.get("respuesta");
			
			if (respuesta != null)
			{
				JSONObject respObj = Varios.toJSONObject(respuesta);
				if (respObj != null)
				{
					System.out.println("[GetSavePedidoResponse] parseFromJSON: " + respObj.toString());
					if (respObj.containsKey("guardado"))
					{
						saved = (Boolean) respObj.get("guardado");						
					}
					else
					{
						saved = false;						
						error = ERROR_NO_RESPETA_JSON;
					}
				}
				else
				{
					error = "Error1. " + error;
					// This branch returns null instead of this, so callers must handle a null
					// result. With no prior error, the text becomes "Error1. null".
					return null;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			error = "Exception " + e.getMessage();
		}
		
		return this;
	}
}
