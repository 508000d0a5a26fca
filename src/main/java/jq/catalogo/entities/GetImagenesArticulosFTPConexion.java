/*
 * Carries five public connection fields (host, usuario, clave, origen, destino) nested under
 * "respuesta", next to an "error" entry. toJSON and parseFromJSON use the same five keys, so an
 * object written by one is restored by the other.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONObject;

public class GetImagenesArticulosFTPConexion {
    public String host = null;
    public String usuario;
    public String clave;
    public String origen;
    public String destino;
	
	private String error;

	   @SuppressWarnings("unchecked")
		public JSONObject toJSON()
		{
			JSONObject obj = new JSONObject();
			JSONObject resp = null; 
			
			obj.put("error", error);
			
			resp = new JSONObject();
			
			resp.put("host", host);
			resp.put("usuario", usuario);
			resp.put("clave", clave);
			resp.put("origen", origen);
			resp.put("destino", destino);
			
			obj.put("respuesta", resp);
			return obj;
		}
		public GetImagenesArticulosFTPConexion parseFromJSON(JSONObject obj)
		{
			try {
				// When respuesta is missing, only error is updated and the five fields keep
				// whatever they held. A parse failure becomes an "Exception ..." error text
				// instead of propagating.
				error = (String) obj.get("error");
				Object respuesta = obj.get("respuesta");
				
				if (respuesta != null)
				{
					obj = Varios.toJSONObject(respuesta);
					
					host = (String) obj.get("host");
					usuario  = (String) obj.get("usuario");
					clave  = (String) obj.get("clave");
					origen  = (String) obj.get("origen");
					destino  = (String) obj.get("destino");
				}
			}catch(Exception e) {
				error = "Exception " + e.getMessage();
				e.printStackTrace();
			}
			
			return this;
		}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}	
}
