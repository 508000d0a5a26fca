/*
 * Pairs a price-list id with a price, and converts the pair to and from {"idListaPrecio": ...,
 * "precio": ...}.
 */
package jq.catalogo.entities;

import org.json.simple.JSONObject;

public class Precio {
	private Long idLista;
	
	public JSONObject toJSON()
	{
		try {	
			JSONObject obj = new JSONObject();
			
			obj.put("idListaPrecio", idLista);
			obj.put("precio", precio);
			
			return obj;
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Precio parseFromJSON(JSONObject obj)
	{
		// There is no catch here, so a value of the wrong type raises ClassCastException to the
		// caller.
		idLista = (Long) obj.get("idListaPrecio");
		precio = (Double) obj.get("precio");
		
		return this;
	}
	
	private Double precio;
	
	public Precio(Long id, Double precio) {
		setIdLista(id);
		setPrecio(precio);
	}
	
	public Precio()
	{
		
	}

	public Long getIdLista() {
		return idLista;
	}

	public void setIdLista(Long idLista) {
		this.idLista = idLista;
	}

	public Double getPrecio() {
		// A missing price reads as 0 here, while toJSON still writes the raw null.
		if (precio == null)
			return 0D;
		return precio;
	}

	public void setPrecio(Double precio) {
		this.precio = precio;
	}
	
	
 
}
