/*
 * Plain holder for one order line read from the local database: each field is filled through its
 * own setter and stays at the Java default (0, 0.0 or null) until that setter runs.
 */
package jq.client.funciones;

/**
 * One stored order line (PedidoCuerpo row), as Conexion.getCuerpoPedido returns it.
 */
public class CuerpoPedidoCliente {
	private long id;
	/**
	 * Id of the order header the line belongs to; ConexionTest fetches the lines by passing that
	 * header id to Conexion.getCuerpoPedido.
	 */
	private long idTapa;
	private long idArticulo;
	private String codigoArticulo;
	private String detalleArticulo;
	private int item;
	private double cantidad;
	private double precio;
	private double subtotal;
	private double recargo;
	private double descuento;

	public void setId(long id) {
		this.id = id;
	}

	public void setIdTapa(long idTapa) {
		this.idTapa = idTapa;
	}

	public void setIdArticulo(long idArticulo) {
		this.idArticulo = idArticulo;
	}

	public void setCodigoArticulo(String codigoArticulo) {
		this.codigoArticulo = codigoArticulo;
	}

	public void setDetalleArticulo(String detalleArticulo) {
		this.detalleArticulo = detalleArticulo;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	public void setRecargo(double recargo) {
		this.recargo = recargo;
	}

	public void setDescuento(double descuento) {
		this.descuento = descuento;
	}
}
