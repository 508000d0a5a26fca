/*
 * Holds a user account (login, password, display name, ids, a related Cliente and a seller flag)
 * and converts it to and from JSON. toJSON can wrap the record in an error/respuesta envelope or
 * return it bare. parseFromJSON expects the bare form and rebuilds the related Cliente from the
 * nested "clientes" object.
 */
package jq.catalogo.entities;

import org.json.simple.JSONObject;

public class Usuario {

	private String user;
	private String pass;
	private String nombre;
	private Long idUser;
	private Long idClientVendedor; 
	
	private Cliente clienteRelacionado;
	
	private Boolean vendedor;
public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	
	public Long getIdUser() {
		return idUser;
	}
	public void setIdUser(Long idUser) {
		this.idUser = idUser;
	} 
	
	public Cliente getClienteRelacionado() {
		return clienteRelacionado;
	}
	public void setClienteRelacionado(Cliente clienteRelacionado) {
		this.clienteRelacionado = clienteRelacionado;
	}	
	
	public Long getIdClientVendedor() {
		return idClientVendedor;
	}
	public void setIdClientVendedor(Long idClientVendedor) {
		this.idClientVendedor = idClientVendedor;
	}
	
	public Boolean isVendedor() {
		return vendedor;
	}
	public void setVendedor(Boolean vendedor) {
		this.vendedor = vendedor;
	}

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * formatoRespuesta is unboxed by the if below, so it must not be null. The envelope always
	 * writes error as null.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJSON(Boolean formatoRespuesta)
	{
		JSONObject obj = new JSONObject();
		obj.put("error", null);		
		JSONObject resp = new JSONObject();
		
		resp.put("nombre", nombre);
		resp.put("usuario", user);
		resp.put("clave", pass);
		resp.put("id", idUser);
		resp.put("idClienteVendedor", idClientVendedor);
		// "clientes" carries a single Cliente object or null, matching what parseFromJSON reads
		// back.
		resp.put("clientes", clienteRelacionado == null ? null:clienteRelacionado.toJSON());
		resp.put("isVendedor", vendedor);
		
		obj.put("respuesta", resp);
		
		if (formatoRespuesta)
			return obj;
			else
				return resp;
	}
	
	public Usuario parseFromJSON(JSONObject objTmp)
	{
		try {
			nombre = (String) objTmp.get("nombre");
			user = (String) objTmp.get("usuario");
			pass= (String) objTmp.get("clave");						
			idUser = (Long) objTmp.get("id");
			idClientVendedor = (Long) objTmp.get("idClienteVendedor");
			
			JSONObject obj = (JSONObject) objTmp.get("clientes");
			if (obj != null)
				clienteRelacionado = new Cliente().parseFromJSON(obj);
			else
				clienteRelacionado = null;
			vendedor = (Boolean) objTmp.get("isVendedor");
				
			return this;
		}catch(Exception e) {
		}
		// Every exception, including a ClassCastException from a mistyped field, is dropped and
		// the caller gets null. Fields already read stay overwritten.
		return null;
	}
}
