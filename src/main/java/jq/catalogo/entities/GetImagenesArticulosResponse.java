/*
 * Wraps an array of GetImagenResponse entries under "respuesta"."imagen", each entry being a full
 * GetImagenResponse envelope of its own. toJSON nests each entry's toJSON output, and
 * parseFromJSON feeds each array element back through GetImagenResponse.parseFromJSON at the same
 * position.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetImagenesArticulosResponse {	
	private GetImagenResponse[] imagenes = null;
	
	private String error;
	
	@SuppressWarnings("unchecked")
	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();
		JSONObject resp = null;
				
		obj.put("error", error);
		
		resp = new JSONObject();
		
		JSONArray img = null;
		if (imagenes != null)
		{
		 img = new JSONArray();
		
		for (GetImagenResponse getImagenResponse : imagenes) {
			// Null slots are written as JSON nulls so that array positions are kept. A null
			// imagenes array writes "imagen": null instead of an empty array.
			img.add(getImagenResponse != null ? getImagenResponse.toJSON(): null);
		}
		}	
		resp.put("imagen", img);
		
		obj.put("respuesta", resp);
		return obj;
	}
	public GetImagenesArticulosResponse parseFromJSON(JSONObject obj)
	{
		try {
			error = (String) obj.get("error");
			Object respuesta = obj.get("respuesta");
			
			if (respuesta != null)
			{
				obj = Varios.toJSONObject(respuesta);
				
				Object imagenesBytes = obj.get("imagen");
				
				JSONArray arrTmp = Varios.toJSONArray(imagenesBytes);
				if (arrTmp != null)
				{
					imagenes = new GetImagenResponse[arrTmp.size()];
					
					int index = 0;
					for (Object object : arrTmp) {
						
						JSONObject objTmp = Varios.toJSONObject(object);
						if (objTmp != null)
						{
							GetImagenResponse imgTmp = new GetImagenResponse();
							imagenes[index] = imgTmp.parseFromJSON(objTmp);
						}
						
						// index advances even for elements that were not converted, so such a slot
						// stays null and later entries keep their position in the source array.
						index++;
					}
				}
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
	
	public GetImagenResponse[] getImagenes() {
		return imagenes;
	}
	public void setImagenes(GetImagenResponse[] imagenes) {
		this.imagenes = imagenes;
	}
	
}
