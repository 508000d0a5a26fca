/*
 * Holds one catalog article with its price entries, image bytes and descriptive fields, and
 * converts it to and from a json-simple JSONObject. toJSON and parseFromJSON share key names,
 * except that recargo travels as "utilidad" and actualizacion as "fechaActualizacion".
 * parseFromJSON overwrites this instance in place and returns it, or prints the exception and
 * returns null. equals and hashCode both rest on the trimmed codigo, so hash collections treat
 * articles with the same code as one. Some getters turn null into zero, while the fields and the
 * JSON keep the null.
 */
package jq.catalogo.entities;

import java.io.Serializable;
import java.util.LinkedList;

import javax.xml.bind.DatatypeConverter;

import jq.catalogo.service.Varios;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Articulo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private final String CARGA_POR_BULTOS = "B1";
	/**
	 * ESTADO_ACTIVO and ESTADO_INACTIVO are only handed out by the methods of the same names;
	 * nothing here checks estado against them.
	 */
	private final int ESTADO_ACTIVO = 0;
	private final int ESTADO_INACTIVO = 1;
	
	private Long estado;
	private Long stock;
	private String codigo;
	private String descripcion;
	private String division1;
	private String division2;
	private String division3;
	private String division4;
	private String division5;
	private String pathImagen;
	private Double cant;
	private Double recargo; 
	private Long id;
	private Long unidadesXbulto;
	/**
	 * May be null. toJSON treats null as empty, and addPrecio grows the array by copying it.
	 */
	private Precio[] precio;
	/**
	 * Raw bytes. In JSON they travel as a base64 string under "imagen".
	 */
	private byte[] imagen;
	private Double descuento_item;
	private String tipoCarga;
	private String detalleCarga;
	private String actualizacion;
	
	/**
	 * Equality compares trimmed codes only, so " A1" equals "A1". A null code on either side is
	 * never equal, not even to itself; nor is an object of another type.
	 */
	@Override
	public boolean equals(Object o) {
		if(codigo != null && o instanceof Articulo && ((Articulo)o).getCodigo()!=null) {
			return codigo.trim().equals(((Articulo)o).getCodigo().trim());
		}else {
			return false;
		}
	}

	/**
	 * Hashes the same trimmed code that equals compares, so equal articles get equal hashes. A
	 * null code hashes to 0.
	 */
	@Override
	public int hashCode() {
		return codigo == null ? 0 : codigo.trim().hashCode();
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJSON(boolean withImagen) {
		// pathImagen is written only when withImagen is true, but the imagen bytes always go out,
		// as base64 or null. A null precio array goes out empty. Any exception is printed and the
		// method returns null.
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", this.id);
			obj.put("stock", this.stock);
			obj.put("estado", this.estado);
			obj.put("codigo", this.codigo);
			obj.put("descripcion", this.descripcion);
			obj.put("division1", this.division1);
			obj.put("division2", this.division2);
			obj.put("division3", this.division3);
			obj.put("division4", this.division4);
			obj.put("division5", this.division5);
			if(withImagen) {
				obj.put("pathImagen", this.pathImagen);
			}
			obj.put("cant", this.cant);
			obj.put("unidadesXbulto", this.unidadesXbulto);
			obj.put("descuento_item", this.descuento_item);
			obj.put("tipoCarga", this.tipoCarga);
			obj.put("detalleCarga", this.detalleCarga);
			// recargo goes out under "utilidad", the key parseFromJSON reads back into recargo.
			obj.put("utilidad", this.recargo);
			obj.put("fechaActualizacion", this.actualizacion);
			
			String base64Encoded=null;
			if(imagen != null) {
				base64Encoded = DatatypeConverter.printBase64Binary(imagen);
			}
			obj.put("imagen", base64Encoded);

			JSONArray itemsArt = new JSONArray();
			for (Precio prec : precio == null ? new Precio[0] : precio) {
				// A null entry in precio stays a null slot in the array rather than being dropped.
				itemsArt.add(prec==null?null:prec.toJSON());
			}
			obj.put("precio", itemsArt);
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Missing keys set their fields to null. cant, descuento_item and utilidad must hold Double
	 * values and the id and count keys Long values. A wrong type throws ClassCastException, which
	 * is printed and gives null, with the fields read before it already overwritten.
	 */
	public Articulo parseFromJSON(JSONObject obj) {
		try {
			this.id = (Long) obj.get("id");
			this.stock = (Long) obj.get("stock");
			this.estado = (Long) obj.get("estado");
			this.codigo = (String) obj.get("codigo");
			this.descripcion = (String) obj.get("descripcion");
			this.division1 = (String) obj.get("division1");
			this.division2 = (String) obj.get("division2");
			this.division3 = (String) obj.get("division3");
			this.division4 = (String) obj.get("division4");
			this.division5 = (String) obj.get("division5");
			this.pathImagen = (String) obj.get("pathImagen");
			this.cant = (Double) obj.get("cant");
			this.unidadesXbulto = (Long) obj.get("unidadesXbulto");
			this.descuento_item = (Double) obj.get("descuento_item");
			this.recargo = (Double) obj.get("utilidad");
			this.tipoCarga = (String) obj.get("tipoCarga");
			this.detalleCarga = (String) obj.get("detalleCarga");
			// Guarded on its own, so a non-string fechaActualizacion leaves actualizacion as it
			// was instead of failing the whole parse.
			try {
				this.setActualizacion((String)obj.get("fechaActualizacion"));
			}catch(Exception e) {}
			
			String base64Encoded=null;
			// A missing "imagen" key and an explicit null both clear imagen.
			if(obj.containsKey("imagen")) {
				base64Encoded = (String) obj.get("imagen");
			}
			if(base64Encoded != null) {
				imagen = DatatypeConverter.parseBase64Binary(base64Encoded);
			}else {
				imagen = null;
			}
			
			JSONArray listaPrecios = Varios.toJSONArray(obj.get("precio"));

			LinkedList<Precio> precioL = new LinkedList<Precio>();
			// precioTmp is reused for every entry, so a new Precio is built from its values before it
			// is stored. Entries for which toJSONObject yields null are skipped.
			Precio precioTmp = new Precio();
			for (Object object : listaPrecios) {
				JSONObject objTmp = Varios.toJSONObject(object);
				if(objTmp!=null) {
					precioTmp = precioTmp.parseFromJSON(objTmp);
					precioL.add(new Precio(precioTmp.getIdLista(), precioTmp.getPrecio()));
				}
			}
			// The old precio array is replaced, not merged. An empty price list gives a
			// zero-length array.
			precio = precioL.toArray(new Precio[0]);
					
			return this;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public Articulo(){
		
	}
	
	/**
	 * Each value goes through its setter. estado, pathImagen, imagen, descuento_item and recargo
	 * stay null.
	 */
	public Articulo(Long id, 
			String codigo, 
			String des, 
			String divi1, 
			String divi2, 
			String divi3, 
			String divi4, 
			String divi5, 
			Double cant, 
			Precio[] pre,
			Long stock,
			String tipoCarga,
			String detalleCarga,
			Long unidadesXbulto,
			String actualizacion) {
		
		setId(id);
		setCodigo(codigo);
		setDescripcion(des);
		setDivision1(divi1);
		setDivision2(divi2);
		setDivision3(divi3);
		setDivision4(divi4);
		setDivision5(divi5);
		setCant(cant);
		setPrecio(pre);
		setStock(stock);
		setTipoCarga(tipoCarga);
		setDetalleCarga(detalleCarga);
		setUnidadesPorBulto(unidadesXbulto);
		setActualizacion(actualizacion);
	}

	public String getDescripcion() {
		return descripcion;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public Double getCant() {
		// A null cant reads as 0, so a caller cannot tell unset from zero. The field and toJSON
		// keep the null.
		return cant==null?0:cant;
	}
	
	public void setCant(Double cant) {
		this.cant = cant;
	}

	public Long getStock() {
		// Same rule as getCant: a null stock reads as 0.
		return stock==null?0:stock;
	}

	public void setStock(Long stock) {
		this.stock = stock;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDivision1() {
		return division1;
	}

	public void setDivision1(String division1) {
		this.division1 = division1;
	}

	public String getDivision2() {
		return division2;
	}

	public void setDivision2(String division2) {
		this.division2 = division2;
	}

	public String getDivision3() {
		return division3;
	}

	public void setDivision3(String division3) {
		this.division3 = division3;
	}

	public String getDivision4() {
		return division4;
	}

	public void setDivision4(String division4) {
		this.division4 = division4;
	}

	public String getDivision5() {
		return division5;
	}

	public void setDivision5(String division5) {
		this.division5 = division5;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Precio[] getPrecio() {
		return precio;
	}

	public void setPrecio(Precio[] precio) {
		this.precio = precio;
	}
	
	/**
	 * Appends p by copying into an array one slot longer; for example, length 2 becomes 3 with p
	 * at index 2. A null precio becomes a one-element array. p itself may be null.
	 */
	public void addPrecio(Precio p) {
		if(this.precio!=null) {
			int cantExistentes = precio.length;
			Precio[] listaTmp = new Precio[cantExistentes+1];
			for (int index = 0; index < cantExistentes; index++) {
				listaTmp[index] = precio[index];
			}
			listaTmp[cantExistentes] = p;
			this.precio = listaTmp;
		}else {
			precio = new Precio[1];
			precio[0] = p;
		}
	}

	public byte[] getImagen() {
		return imagen;
	}

	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}

	public String getPathImagen() {
		return pathImagen;
	}

	public void setPathImagen(String pathImagen) {
		this.pathImagen = pathImagen;
	}

	public Double getDescuentoItem() {
		// A null discount reads as 0.0, as getRecargo does for recargo.
		return this.descuento_item==null?0d:this.descuento_item;
	}
	
	public void setDescuentoItem(Double des) {
		this.descuento_item = des;
	}

	public Long getUnidadesPorBulto() {
		return unidadesXbulto;
	}

	public void setUnidadesPorBulto(Long unidades) {
		this.unidadesXbulto = unidades;
	}
	
	public String getDetalleCarga() {
		return this.detalleCarga;
	}
	
	public void setDetalleCarga(String detalle) {
		this.detalleCarga  =detalle;
	}

	public String getTipoCarga() {
		return this.tipoCarga;
	}
	
	public void setTipoCarga(String tipoCarga) {
		this.tipoCarga  =tipoCarga;
	}
	
	/**
	 * Hands out the constant "B1". Nothing in this class compares tipoCarga with it.
	 */
	public String GET_CARGA_POR_BULTOS(){
		return CARGA_POR_BULTOS;
	}

	public Long getEstado() {
		return this.estado;
	}
	
	public void setEstado(Long est) {
		this.estado = est;
	}
	
	public int ESTADO_ACTIVO() {
		return ESTADO_ACTIVO;
	}
	
	public int ESTADO_INACTIVO() {
		return ESTADO_INACTIVO;
	}

	public Double getRecargo() {
		return recargo==null?0:recargo;
	}

	public void setRecargo(Double recargo) {
		this.recargo = recargo;
	}

	public String getActualizacion() {
		return actualizacion;
	}

	public void setActualizacion(String actualizacion) {
		this.actualizacion = actualizacion;
	}
}
