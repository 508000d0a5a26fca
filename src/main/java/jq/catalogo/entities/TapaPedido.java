/*
 * Holds a record with customer and seller ids, a state, an issue date, the customer name, a
 * comment, a total and a general discount. toJSON writes these fields flat, using the same keys
 * that parseFromJSON reads; razonSocialCliente travels as "razonSocial". The getters for id, total
 * and discount substitute defaults for null, while toJSON and toString use the raw fields.
 */
package jq.catalogo.entities;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class TapaPedido implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private Long id;	
	private Long idCliente;
	private Long idVendedor;
	private Long estado;
	private String fechaEmision;
	private String razonSocialCliente;
	private String comentario;
	private Double importeTotal;
	private Double descuento_gral;	
	
	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("idCliente", idCliente);
		obj.put("idVendedor", idVendedor);
		obj.put("fechaEmision", fechaEmision);
		obj.put("razonSocial", razonSocialCliente);
		obj.put("comentario", comentario);
		obj.put("importeTotal", importeTotal);
		obj.put("descuento_gral", descuento_gral);
		obj.put("estado", estado);
		
		return obj;
	}
	
	public TapaPedido parseFromJSON(JSONObject obj)
	{
		try {
			id = (Long) obj.get("id");
			idCliente = (Long) obj.get("idCliente");
			idVendedor = (Long) obj.get("idVendedor");
			fechaEmision = (String) obj.get("fechaEmision");
			razonSocialCliente = (String) obj.get("razonSocial");
			comentario = (String) obj.get("comentario");

			// When obj comes from json-simple's parser, whole numbers arrive as Long. A total
			// written as 100 rather than 100.0 then fails this cast, and the method returns null.
			importeTotal = (Double) obj.get("importeTotal");						
			
			descuento_gral = (Double) obj.get("descuento_gral");
			estado = (Long) obj.get("estado");
			// Any failure above is printed and turned into a null result. Fields read before the
			// failing one are already overwritten.
			return this;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getFechaEmision() {
		return fechaEmision;
	}
	public void setFechaEmision(String fechaEmision) {
		this.fechaEmision = fechaEmision;
	}
	public Double getImporteTotal() {
		if (importeTotal == null)
			return 0.0;
		return importeTotal;
	}
	public void setImporteTotal(Double importeTotal) {
		this.importeTotal = importeTotal;
	}

	@Override
	public String toString() {
		return fechaEmision + "::" + razonSocialCliente + "::" + importeTotal;
	}
	public Long getId() {
		// A null id reads as -1, for example on a record created with the default constructor
		// before setId is called.
		if (id == null)
			return -1L;
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(Long idCliente) {
		this.idCliente = idCliente;
	}

	public Long getIdVendedor() {
		return idVendedor;
	}

	public void setIdVendedor(Long idVendedor) {
		this.idVendedor = idVendedor;
	}

	public String getRazonSocialCliente() {
		return razonSocialCliente;
	}

	public void setRazonSocialCliente(String razon_social_cliente) {
		this.razonSocialCliente = razon_social_cliente;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public Double getDescuentoGral() {
		if (descuento_gral == null)
			return 0.0;
		return descuento_gral;
	}

	public void setDescuentoGral(Double descuento_gral) {
		this.descuento_gral = descuento_gral;
	}

	public Long getEstado() {
		return estado;
	}

	public void setEstado(Long estado) {
		this.estado = estado;
	}
}
