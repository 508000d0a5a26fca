/*
 * Carries the articles returned for a catalog request and an error text, in the shape "error" plus
 * "respuesta" holding "articulos". parseFromJSON keeps only articles whose first price entry has a
 * non-null price, so priceless ones are dropped on the way in. It never returns null; structural
 * problems are written into error instead.
 */
package jq.catalogo.entities;

import java.util.LinkedList;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetArticulosResponse {

	private Articulo[] articulos;
	private String error;
	
	//=========================//  GETTERS Y SETTERS
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public Articulo[] getArticulos() {
		return articulos;
	}
	public void setArticulos(Articulo[] articulos) {
		this.articulos = articulos;
	}
	
	//=========================//  PARSEAR
	@SuppressWarnings("unchecked")
	public JSONObject toJSON() {
		// Articles go out without pathImagen, and null entries are skipped. A null articulos array
		// goes out empty, with the error.
		try {
			JSONObject obj = new JSONObject();
			
			JSONArray artic = new JSONArray();
			
			obj.put("error", this.error);

			if (articulos != null)
				for (Articulo object : articulos)
					if(object!=null)
						artic.add(object.toJSON(false));
			
			JSONObject respuesta = new JSONObject();
			respuesta.put("articulos", artic);
			
			obj.put("respuesta", respuesta);
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			this.error = e.getMessage();
			return null;
		}
	}
	
	public GetArticulosResponse parseFromJSON(JSONObject obj) {
		try {
			this.error = (String) obj.get("error");
			
			Object respuestaObj = obj.get("respuesta");
			if(respuestaObj != null) {
				JSONObject respObj = Varios.toJSONObject(respuestaObj);
				if(respObj!=null) { 
					if(!respObj.containsKey("articulos")) {
						// A respuesta without an articulos key takes the error constant defined on
						// GetSavePedidoResponse and clears articulos.
						this.error = GetSavePedidoResponse.ERROR_NO_RESPETA_JSON;
						this.articulos = null;
					}else {
						JSONArray arr = (JSONArray) respObj.get("articulos");
						if(arr!=null) {
							int cant = arr.size();
							
							LinkedList<Articulo> listaT = new LinkedList<Articulo>();
							
							for (int index = 0; index < cant; index++) {
								// A non-object entry throws ClassCastException, caught below, and
								// articulos keeps its old value.
								JSONObject objTmp = (JSONObject)arr.get(index);
								Articulo artT = new Articulo().parseFromJSON(objTmp);
								// For example, an article with an empty precio array, or whose
								// first Precio has a null price, is skipped, and so is a failed
								// parse that gave null.
								if(artT!=null && artT.getPrecio()!=null && artT.getPrecio().length>0 && artT.getPrecio()[0]!=null && artT.getPrecio()[0].getPrecio()!=null )
									listaT.add(artT);
							}
							
							this.articulos = listaT.toArray(new Articulo[0]);
							
							return this;
						}else {
							// The error text embeds the whole JSON that was received.
							this.error = "No se pudieron recuperar los articulos. \n"+obj;
						}
					}
				}else {
					this.error = "No se pudieron recuperar los articulos.2\n"+obj;
				}
			}
		}catch (Exception e) {
			this.error = "Exception "+e.getMessage();
			e.printStackTrace();
		}
		
		return this;
	}
}
