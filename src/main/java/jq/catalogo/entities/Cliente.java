/*
 * Holds one customer's identity, contact details, price list and seller references, and converts
 * them to and from a json-simple JSONObject. toJSON and parseFromJSON use the same ten keys, with
 * codigoCatalogo travelling as "codigo", so a round trip carries every field. parseFromJSON
 * overwrites this instance in place and returns it, or prints the exception and returns null.
 */
package jq.catalogo.entities;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class Cliente implements Serializable {

	private static final Long serialVersionUID = -7185375270901018777L;

	private Long id;
	private Long idListaPrecio;
	private Long codigoCatalogo;
	private Long idVendedor;

	private String razonSocial;
	private String cuit;
	private String telefono;
	private String direccion;
	private String localidad;
	private String transporte;
	
	public Cliente(){
		
	}
	
	/**
	 * The _idCliente argument becomes id. codigoCatalogo is left null here.
	 */
	public Cliente(	String _cuit, 
					String _direccion, 
					Long _idCliente, 
					Long _idListaPrecio,
					String _localidad, 
					String _razonSocial, 
					String _telefono, 
					String _transporte,
					Long _idVendedor){
		this.cuit = _cuit;
		this.direccion = _direccion; 
		this.id = _idCliente;
		this.idListaPrecio = _idListaPrecio;
		this.localidad = _localidad;
		this.razonSocial = _razonSocial; 
		this.telefono = _telefono; 
		this.transporte = _transporte;
		this.idVendedor = _idVendedor;
	}
	
	public String getRazonSocial() {
		return razonSocial;
	}

	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}

	public String getCuit() {
		return cuit;
	}

	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}
	
	@Override
	public String toString() {
		// For example, cuit "123" and razonSocial "Sur" give "123::Sur". Null parts print as
		// "null".
		return this.cuit+"::"+this.razonSocial;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdListaPrecio() {
		return idListaPrecio;
	}

	public void setIdListaPrecio(Long idListaPrecio) {
		this.idListaPrecio = idListaPrecio;
	}

	public String getTransporte() {
		return transporte;
	}

	public void setTransporte(String transporte) {
		this.transporte = transporte;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJSON() {
		JSONObject resp = new JSONObject();
		resp.put("id", id);
		resp.put("razonSocial", razonSocial);
		resp.put("cuit", cuit);
		resp.put("telefono", telefono);
		resp.put("direccion", direccion);
		resp.put("localidad", localidad);
		resp.put("transporte", transporte);
		resp.put("idListaPrecio", idListaPrecio);
		// codigoCatalogo is written under "codigo", the key parseFromJSON reads it from.
		resp.put("codigo", codigoCatalogo);
		resp.put("idVendedor", idVendedor);
		return resp;
	}
	
	/**
	 * id, idListaPrecio, codigo and idVendedor must be Long and the rest String. A mismatch throws
	 * ClassCastException, which is printed and gives null, with the fields before it already
	 * overwritten. A missing key sets its field to null.
	 */
	public Cliente parseFromJSON(JSONObject objTmp) {
		try {
			this.id = (Long) objTmp.get("id");
			this.razonSocial = (String) objTmp.get("razonSocial");
			this.cuit  = (String) objTmp.get("cuit");
			this.telefono = (String) objTmp.get("telefono");
			this.direccion = (String) objTmp.get("direccion");
			this.localidad  = (String) objTmp.get("localidad");
			this.transporte = (String) objTmp.get("transporte");
			this.idListaPrecio = (Long) objTmp.get("idListaPrecio");
			this.codigoCatalogo = (Long) objTmp.get("codigo");
			this.idVendedor = (Long) objTmp.get("idVendedor");
			
			return this;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Long getCodigoCatalogo() {
		return codigoCatalogo;
	}

	public void setCodigoCatalogo(Long codigoCatalogo) {
		this.codigoCatalogo = codigoCatalogo;
	}

	public Long getIdVendedor() {
		return idVendedor;
	}

	public void setIdVendedor(Long idVendedor) {
		this.idVendedor = idVendedor;
	}

}
