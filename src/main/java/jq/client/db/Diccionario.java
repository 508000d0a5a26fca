/*
 * Holds, grouped by table, the names of tables and their fields, plus integer status codes for
 * articles and order headers.
 */
package jq.client.db;

public final class Diccionario {
	

	/**
	 * Names follow no shared casing rule: idArt and idLista start in lower case, while IdTapa,
	 * IdArticulo and Precio start in upper case. Copy each name from its constant rather than
	 * building it.
	 */
	public static final String TABLA_DATOS = "Dato";
	public static final String TABLA_DATOS_CAMPO_ID = "id";
	public static final String TABLA_DATOS_CAMPO_VALOR = "valor";

	
	public static final String TABLA_PRECIO = "ListaPrecio";
	public static final String TABLA_PRECIO_CAMPO_ID_ART = "idArt";
	public static final String TABLA_PRECIO_CAMPO_ID_LISTA_PRECIO = "idLista";
	public static final String TABLA_PRECIO_CAMPO_PRECIO ="Precio";
	
	
	/**
	 * A constant's name and its value differ in several places. TABLA_ARTICULO_CAMPO_DESCRIPCION
	 * holds "Detalle", and TABLA_COMPROBANTE_CAMPO_FECHA_EMISION holds "Fecha".
	 */
	public static final String TABLA_ARTICULO = "Articulo";
	public static final String TABLA_ARTICULO_CAMPO_ID				=	"id";
	public static final String TABLA_ARTICULO_CAMPO_CODIGO			=	"Codigo";
	public static final String TABLA_ARTICULO_CAMPO_DESCRIPCION		=	"Detalle";
	public static final String TABLA_ARTICULO_CAMPO_STOCK			=	"Stock";
	public static final String TABLA_ARTICULO_CAMPO_DIVISION_1		=	"Division1";
	public static final String TABLA_ARTICULO_CAMPO_DIVISION_2		=	"Division2";
	public static final String TABLA_ARTICULO_CAMPO_DIVISION_3		=	"Division3";
	public static final String TABLA_ARTICULO_CAMPO_DIVISION_4		=	"Division4";
	public static final String TABLA_ARTICULO_CAMPO_DIVISION_5		=	"Division5";
	public static final String TABLA_ARTICULO_CAMPO_IMAGEN			=	"Imagen";
	public static final String TABLA_ARTICULO_CAMPO_TIPO_CARGA		=	"TipoCarga";
	public static final String TABLA_ARTICULO_CAMPO_DETALLE_BULTO	=	"DetalleBulto";
	public static final String TABLA_ARTICULO_CAMPO_UNIDADES_POR_BULTO = "UnidadesPorBulto";
	public static final String TABLA_ARTICULO_CAMPO_ESTADO			=	"Estado";
	public static final String TABLA_ARTICULO_CAMPO_ACTUALIZACION	=	"Actualizacion";
	
	/**
	 * Article states are 0 and 1. The same numbers carry other meanings among the order-header
	 * states below, so a value only means something together with its table.
	 */
	public static final int ARTICULO_ACTIVO = 0;
	public static final int ARTICULO_INACTIVO = 1;
			
	
	/**
	 * Comprobante and Cliente both use "CUIT" as a field name, and Comprobante and PedidoTapa both
	 * use "Fecha".
	 */
	public static final String TABLA_COMPROBANTE = "Comprobante";
	public static final String TABLA_COMPROBANTE_CAMPO_ID	=	"id";
	public static final String TABLA_COMPROBANTE_CAMPO_FECHA_EMISION	=	"Fecha";
	public static final String TABLA_COMPROBANTE_CAMPO_CUIT				=	"CUIT";
	public static final String TABLA_COMPROBANTE_CAMPO_IMPORTE_TOTAL	=	"Total";
	public static final String TABLA_COMPROBANTE_CAMPO_CONCEPTO		=	"Concepto";
	public static final String TABLA_COMPROBANTE_CAMPO_PROVEEDOR		=	"Proveedor";
	
	
	/**
	 * These field names mostly differ from Protocolo's keys of similar name: RazonSocial against
	 * razonSocial, Telefono against telefono, Transporte against transporte. Only id,
	 * idListaPrecio and idVendedor match exactly. Copying between a row and a message therefore
	 * needs the right constant from each class.
	 */
	public static final String TABLA_CLIENTE = "Cliente";
	public static final String TABLA_CLIENTE_CAMPO_ID					=	"id";
	public static final String TABLA_CLIENTE_CAMPO_RAZON_SOCIAL			=	"RazonSocial";
	public static final String TABLA_CLIENTE_CAMPO_CUIT					=	"CUIT";
	public static final String TABLA_CLIENTE_CAMPO_TELEFONO				=	"Telefono";
	public static final String TABLA_CLIENTE_CAMPO_LOCALIDAD			=	"Localidad";
	public static final String TABLA_CLIENTE_CAMPO_DIRECCION			=	"Direccion";
	public static final String TABLA_CLIENTE_CAMPO_ID_LISTA_PRECIO		=	"idListaPrecio";
	public static final String TABLA_CLIENTE_CAMPO_ID_VENDEDOR			=	"idVendedor";
	public static final String TABLA_CLIENTE_CAMPO_TRANSPORTE			=	"Transporte";
	public static final String TABLA_CLIENTE_CAMPO_CODIGO_CATALOGO		=	"codigoCatalogo";
	
	
	/**
	 * Header names likewise differ from Protocolo keys: IdCliente against idCliente, descuentoGral
	 * against descuento_gral and ImporteTotal against importeTotal.
	 */
	public static final String TABLA_TAPA_PEDIDO = "PedidoTapa";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_ID			=	"id";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_FECHA		=	"Fecha";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_ID_CLIENTE	=	"IdCliente";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_RAZON_SOCIAL	=	"RazonSocial";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_ID_VENDEDOR	=	"IdVendedor";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_DESCUENTO_GRAL	=	"descuentoGral";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_IMPORTE_TOTAL	=	"ImporteTotal";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_COMENTARIO		=	"Comentario";
	public static final String TABLA_TAPA_PEDIDO_CAMPO_ESTADO			=	"Estado";
	
	/**
	 * -1 is distinct from the four other codes 0, 1, 2 and 9, and none of them takes the values 3
	 * to 8.
	 */
	public static final int TABLA_TAPA_PEDIDO_CAMPO_ESTADO_TODOS	= -1;
	public static final int TABLA_TAPA_PEDIDO_SIN_ENVIAR			=  0;
	public static final int TABLA_TAPA_PEDIDO_ENVIADO				=  1;
	public static final int TABLA_TAPA_PEDIDO_SIN_TERMINAR			=  2;
	public static final int TABLA_TAPA_PEDIDO_BORRADO 				=  9;
	
	
	/**
	 * Here too names differ from Protocolo keys: IdTapa against idTapa, descuentoItem against
	 * descuento_item and Cantidad against cant.
	 */
	public static final String TABLA_CUERPO_PEDIDO = "PedidoCuerpo";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_ID				=	"id";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_ID_TAPA		=	"IdTapa";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_ID_ARTICULO	=	"IdArticulo";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_CODIGO_ARTICULO =	"CodigoArticulo";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_DETALLE_ARTICULO = "DetalleArticulo";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_ITEM		=	"Item";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_CANTIDAD	=	"Cantidad";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_DESCUENTO_ITEM	=	"descuentoItem";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_RECARGO_ITEM	=	"recargoItem";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_PRECIO			=	"Precio";
	public static final String TABLA_CUERPO_PEDIDO_CAMPO_SUBTOTAL		=	"SubTotal";

}
