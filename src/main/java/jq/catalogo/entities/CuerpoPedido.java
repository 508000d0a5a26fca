/*
 * Holds an order body: the idTapa it belongs to and its articles. toJSON writes them under
 * "idTapa" and "articulos", and parseFromJSON rebuilds both from that shape, returning null if
 * anything fails.
 */
package jq.catalogo.entities;

import java.util.LinkedList;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CuerpoPedido  {
	private Long idTapa;
	private Articulo[] items;
	
	@SuppressWarnings("unchecked")
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		obj.put("idTapa", this.idTapa);

		JSONArray itemsArt = new JSONArray();
		// items must be non-null and hold no null entries, or this loop throws. Each article goes
		// out without pathImagen.
		for (Articulo articulo : items) {
			itemsArt.add(articulo.toJSON(false));
		}
		obj.put("articulos", itemsArt);
		
		return obj;
		
	}
	
	public CuerpoPedido parseFromJSON(JSONObject obj) {
		try {
			this.idTapa = (Long) obj.get("idTapa");
			
			Object articulosObj = obj.get("articulos");
			JSONArray listaArts = Varios.toJSONArray(articulosObj);
			int cant = listaArts.size();
			this.items = new Articulo[cant];
			
			LinkedList<Articulo> lista = new LinkedList<Articulo>();
			Articulo artTmp = new Articulo();
			for (int index = 0; index < cant; index++) {
				articulosObj = listaArts.get(index);
				System.out.println("$===========================$");
				JSONObject objTmp = Varios.toJSONObject(articulosObj);
				// A failed article parse gives null, so the getDescripcion call below throws. The
				// whole method then returns null, so one bad entry loses the order.
				artTmp = artTmp.parseFromJSON(objTmp);
				System.out.println("art "+index+": "+artTmp.getDescripcion());
				lista.add(artTmp);
				// Articulo.parseFromJSON returns the instance it fills. Without a fresh one per
				// entry, the list would hold one object many times.
				artTmp = new Articulo();
				
			}
			
			this.items = lista.toArray(new Articulo[0]);
			
			return this;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Articulo[] getItems() {
		return items;
	}

	public void setItems(Articulo[] items) {
		this.items = items;
	}

	public Long getIdTapa() {
		return idTapa;
	}

	public void setIdTapa(Long idTapa) {
		this.idTapa = idTapa;
	}
	
}
