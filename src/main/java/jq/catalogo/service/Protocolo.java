/*
 * Collects the shared names of a request and response exchange: labels for top-level entries,
 * integer operation codes and the string keys of parameters. Among the files shown, only
 * labelRespuesta and labelError are used. ProtocoloInterfaz uses them as the keys of the JSON
 * object it builds when a request cannot be connected or sent.
 */
package jq.catalogo.service;

public class Protocolo {

	/**
	 * In that failure object, labelRespuesta holds null and labelError holds the message taken
	 * from msj_error. A null under labelRespuesta is what marks the case.
	 */
	public static final String labelError		=	"error";
    public static final String labelRespuesta	=	"respuesta";
	public static final String labelOperacion	=	"operacion";
	
	/**
	 * Operation codes run from 0 to 20 with no gaps and no repeats, so 21 is the next free value.
	 * Renumbering an existing code changes which operation every value already built from it
	 * refers to.
	 */
	public static final int ALTA_USUARIO						=	0;
	public static final int EDITAR_USUARIO						=	1;
	public static final int LISTAR_ARTICULOS					=	2;
	public static final int LISTAR_CLIENTES						=	3;
	public static final int LISTAR_DEFAULTS						=	4;
	public static final int LISTAR_DIVISIONES					=	5;
	public static final int LISTAR_NOVEDADES					=	6;
	public static final int LISTAR_USUARIOS						=	7;
	public static final int GUARDAR_DEFAULTS					=	8;
	public static final int LISTAR_VENDEDORES					=	9;
	public static final int GUARDAR_PEDIDO						=	10;
	public static final int GUARDAR_PROMOCIONES					=	11;
	public static final int USUARIO_VALIDO						=	12;
	public static final int LISTAR_PROMOCIONES					=	13;
	public static final int CHECK_FIRMA							=	14;
	public static final int OBTENER_IMAGENES_ARTICULOS			= 	15;
	public static final int OBTENER_CODIGOS_ARTICULOS_ACTUALIZADOS	= 16;
	public static final int OBTENER_RUBRO_ARTICULOS					= 17;
	public static final int OBTENER_IMAGENES_ARTICULOS_NUEVO		= 18;
	public static final int OBTENER_DATOS_FOTOS_FTP					= 19;
	public static final int PEDIDO_GUARDADO							= 20;
	
	/**
	 * Parameter keys are exact, case-sensitive strings, and several differ from their constant
	 * names. parametroEsVendedor is "isVendedor", parametroCantidad is "cant", parametroItems is
	 * "cuerpo", parametroUnidadesPorBulto is "unidadesXbulto" and parametroDetalleCarpa is
	 * "detalleCarga". parametroDescuentoGral and parametroDescuentoItem use underscores. Use the
	 * constant rather than retyping a key, since a key that differs by one letter or by case names
	 * a different entry.
	 */
	public static final String parametroId						=	"id";
	public static final String parametroNombre					=	"nombre";
	public static final String parametroUsuario					=	"usuario";
	public static final String parametroClave					=	"clave";
	public static final String parametroIdClienteVendedor		=	"idClienteVendedor";
	public static final String parametroEsVendedor				=	"isVendedor";
	public static final String parametroFechaActualizacion		=	"fechaActualizacion";
	public static final String parametroIdListaPrecio			=	"idListaPrecio";
	public static final String parametroPrecio					=	"precio";
	public static final String parametroRazonSocial				=	"razonSocial";
	public static final String parametroIdVendedor				=	"idVendedor";
	public static final String parametroDefaults				=	"defaults";
	public static final String parametroPromociones				=	"promociones";
	public static final String parametroArticulos				=	"articulos";
	public static final String parametroClientes				=	"clientes";
	public static final String parametroGuardado				=	"guardado";
	public static final String parametroCuit					=	"cuit";
	public static final String parametroTelefono				=	"telefono";
	public static final String parametroDireccion				=	"direccion";
	public static final String parametroLocalidad				=	"localidad";
	public static final String parametroTransporte				= 	"transporte";
	public static final String parametroIdCliente				= 	"idCliente";
	public static final String parametroFechaEmision			= 	"fechaEmision";
	public static final String parametroComentario				= 	"comentario";
	public static final String parametroImporteTotal			= 	"importeTotal";
	public static final String parametroDescuentoGral			= 	"descuento_gral";
	public static final String parametroEstado					= 	"estado";
	public static final String parametroIdTapa					= 	"idTapa";
	public static final String parametroImagen					= 	"imagen";
	public static final String parametroDetalleCarpa			= 	"detalleCarga";
	public static final String parametroTipoCarga				= 	"tipoCarga";
	public static final String parametroDescuentoItem			= 	"descuento_item";
	public static final String parametroUtilidad				= 	"utilidad";
	public static final String parametroHost					= 	"host";
	public static final String parametroOrigen					= 	"origen";
	public static final String parametroDestino					= 	"destino";
	public static final String parametroUnidadesPorBulto		= 	"unidadesXbulto";
	public static final String parametroCantidad                =   "cant";
	public static final String parametroPathImagen              =   "pathImagen";
    /**
     * The five division keys are declared from 5 down to 1; declaration order has no effect on
     * their values.
     */
    public static final String parametroDivision5               =   "division5";
    public static final String parametroDivision4               =   "division4";
    public static final String parametroDivision3               =   "division3";
    public static final String parametroDivision2               =   "division2";
    public static final String parametroDivision1               =   "division1";
    public static final String parametroDescripcion             =   "descripcion";
    public static final String parametroCodigo                  =   "codigo";
    public static final String parametroStock                   =   "stock";
    public static final String parametroItems                   =   "cuerpo";
    public static final String parametroTapa                    =   "tapa";
}
