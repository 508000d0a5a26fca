/*
 * Pairs an item code with its image data held as a string, plus an error text, and maps them to
 * and from {"error": ..., "respuesta": {"codigo": ..., "imagen": ...}}.
 * GetImagenesArticulosResponse uses it as its element type.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class GetImagenResponse {
	private String codigo;
	private String imagenBytes = null;
	
	private String error;
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	
	public void setImagenBytes(String imagenBytes) {
		this.imagenBytes = imagenBytes;
	}
	
	public String getImagenBytes() throws ParseException
	{
		return imagenBytes;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();
		JSONObject resp = null;
				
		obj.put("error", error);
		
		resp = new JSONObject();
		
		resp.put("codigo", codigo);
		resp.put("imagen", imagenBytes);
		
		obj.put("respuesta", resp);
		
		return obj;
	}
	public GetImagenResponse parseFromJSON(JSONObject obj)
	{
		try {
			// error is read before respuesta, so a message from the other side is kept even when
			// respuesta is absent. In that case codigo and imagenBytes keep their previous values.
			error = (String) obj.get("error");
			Object respuesta = obj.get("respuesta");

			if (respuesta != null)
			{
				obj = Varios.toJSONObject(respuesta);
				
				codigo = (String) obj.get("codigo");
				
				imagenBytes = (String) obj.get("imagen");
			}
		}catch(Exception e) {
			error = "Exception " + e.getMessage();
			e.printStackTrace();
		}
		
		return this;
	}
	
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
