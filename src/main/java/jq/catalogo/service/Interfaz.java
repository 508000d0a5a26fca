/*
 * Wraps each catalogue request to a remote service in one method. Each method builds a JSON
 * request whose "operacion" key holds a Protocolo constant, sends it as text through a new
 * ProtocoloInterfaz, parses the reply with toJSONObject and hands the object to the matching
 * response type's parseFromJSON. Failures never throw to the caller: a null reply, an unparseable
 * reply or any exception comes back as a response object with only its error text set. The only
 * state shared between calls is the public error field, which toJSONObject writes on a parse
 * failure and callers read right after.
 */
package jq.catalogo.service;

import jq.catalogo.entities.CuerpoPedido;
import jq.catalogo.entities.GetArticulosCodigosResponse;
import jq.catalogo.entities.GetArticulosResponse;
import jq.catalogo.entities.GetArticulosRubroResponse;
import jq.catalogo.entities.GetCheckFirmaResponse;
import jq.catalogo.entities.GetClientesResponse;
import jq.catalogo.entities.GetDefaultsResponse;
import jq.catalogo.entities.GetImagenResponse;
import jq.catalogo.entities.GetImagenesArticulosFTPConexion;
import jq.catalogo.entities.GetImagenesArticulosResponse;
import jq.catalogo.entities.GetSavePedidoResponse;
import jq.catalogo.entities.GetUsuariosWSResponse;
import jq.catalogo.entities.JQFirma;
import jq.catalogo.entities.TapaPedido;
import jq.catalogo.entities.Usuario;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds no connection: every request method opens its own ProtocoloInterfaz, so calls are
 * independent except for the error field. The firma argument is accepted by most methods, but only
 * checkFirma reads it.
 */
public class Interfaz {
    /**
     * Last conversion failure message, set by toJSONObject, toJSONArray and the getDefaults
     * exception handler. Request methods copy it into the response when parsing fails. Nothing in
     * this class resets it, so after a later success it still holds the old text. It is shared by
     * all calls on one instance.
     */
    public String error;

    public Interfaz() {
    }

    /**
     * Asks for the item categories of one division, sent as "id". The result comes from
     * GetArticulosRubroResponse.parseFromJSON, or from an error-only response if the send, the
     * parse or any step throws.
     */
    public GetArticulosRubroResponse getRubroArticulosActualizados(JQFirma firma, int division)
    {
        GetArticulosRubroResponse provee = new GetArticulosRubroResponse();
        try{
            // Both locals are set only inside the inner try; the outer handler declares its own
            // message.
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.OBTENER_RUBRO_ARTICULOS);
                sol.put("id", division);

                // A new protocol object per call, so its msj_error describes only this request.
                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                // A null reply means the send failed. The reason is taken from the protocol
                // object, not from this.error.
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                // If the reply text is not a JSON object, toJSONObject returns null and leaves the
                // reason in this.error for the next check.
                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                // The caller gets whatever parseFromJSON builds from the reply object.
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getRubroArticulosActualizados. " + e.getMessage();
                provee = new GetArticulosRubroResponse();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getRubroArticulosActualizados. "+ex.getMessage();
            provee = new GetArticulosRubroResponse();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Requests the settings needed to reach the picture store. No argument goes into the request;
     * only the operation code is sent.
     */
    public GetImagenesArticulosFTPConexion getFotosArticulosConexionFTP(JQFirma firma)
    {
        GetImagenesArticulosFTPConexion provee = new GetImagenesArticulosFTPConexion();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                // The request holds only the operation code.
                sol.put("operacion", Protocolo.OBTENER_DATOS_FOTOS_FTP);
                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }

                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                // The message prefix here names getFotosArticulosBaseDatos, so logs for this
                // method and the next share one prefix.
                msj_error = "Excepcion getFotosArticulosBaseDatos. " + e.getMessage();
                provee = new GetImagenesArticulosFTPConexion();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getFotosArticulosBaseDatos. "+ex.getMessage();
            provee = new GetImagenesArticulosFTPConexion();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Requests the pictures for a list of item codes in a single call. The codes go out as a JSON
     * array under "codigo".
     */
    public GetImagenesArticulosResponse getFotosArticulosBaseDatos(JQFirma firma, String[] codigos)
    {
        GetImagenesArticulosResponse provee = new GetImagenesArticulosResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                // A null or empty code array sends nothing. It returns at once with a fixed error
                // and a null picture list.
                if(codigos==null || codigos.length==0){
                    provee.setError( "Es necesario indicar al menos un codigo." );
                    provee.setImagenes( null );
                    return provee;
                }
                else{
                    JSONArray lista = new JSONArray();
                    // Codes are copied in array order. Duplicates and null entries are kept as
                    // they are, so ["A","A"] sends two entries.
                    for(String codigo:codigos){
                        lista.add(codigo);
                    }
                    
                    JSONObject sol = new JSONObject();
                    sol.put("operacion", Protocolo.OBTENER_IMAGENES_ARTICULOS_NUEVO);
                    sol.put("codigo", lista);

                    ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                    respuesta = myProto.enviarSolicitud(sol.toJSONString());
                    if (respuesta == null) {
                        provee.setError(myProto.msj_error);
                        return provee;
                    }

                    JSONObject respObj = toJSONObject(respuesta);
                    if (respObj == null) {
                        provee.setError(this.error);
                        return provee;
                    }

                    return provee.parseFromJSON(respObj);
                }
            }catch(Exception e){
                msj_error = "Excepcion getFotosArticulosBaseDatos. " + e.getMessage();
                provee = new GetImagenesArticulosResponse();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getFotosArticulosBaseDatos. "+ex.getMessage();
            provee = new GetImagenesArticulosResponse();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Requests the codes of items changed since the date text passed in. The text is sent
     * unchanged under "fechaActualizacion", so the caller sets its format.
     */
    public GetArticulosCodigosResponse getCodigosArticulosActualizados(JQFirma firma, String fechaActualiza)
    {
        GetArticulosCodigosResponse provee = new GetArticulosCodigosResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.OBTENER_CODIGOS_ARTICULOS_ACTUALIZADOS);
                // A null date is stored as a JSON null, not left out.
                sol.put("fechaActualizacion", fechaActualiza);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getCodigosArticulosActualizados. " + e.getMessage();
                provee = new GetArticulosCodigosResponse();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getCodigosArticulosActualizados. "+ex.getMessage();
            provee = new GetArticulosCodigosResponse();
            provee.setError(msj_error);
            return provee;
        }
    }

    /**
     * Sends one user to be created or edited, chosen by its id. On any exception the response is
     * also marked not correct, unlike the catalogue methods, which set only the error.
     */
    public GetCheckFirmaResponse addEditUsuariosWS(JQFirma firma, Usuario user)
    {
        GetCheckFirmaResponse provee = new GetCheckFirmaResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                // Ids 0 and -1 both mean a user not yet stored, so ALTA_USUARIO is sent. Any other
                // id, for example 7, sends EDITAR_USUARIO. The id itself is not part of the
                // request.
                if(user.getIdUser()==0 || user.getIdUser()==-1){
                    sol.put("operacion", Protocolo.ALTA_USUARIO);
                }else{
                    sol.put("operacion", Protocolo.EDITAR_USUARIO);
                }
                // A null user throws here or in the check above. The handler then reports it with
                // correct set to false.
                sol.put("usuario", user.getUser());
                sol.put("clave", user.getPass());
                sol.put("idClienteVendedor", user.getIdClientVendedor());
                // Whether the linked id is a client or a seller is sent as a boolean, so the
                // server reads idClienteVendedor by this flag.
                sol.put("isVendedor", user.isVendedor());

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }

                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion addEditUsuariosWS. " + e.getMessage();
                provee = new GetCheckFirmaResponse();
                provee.setCorrect(false);
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion addEditUsuariosWS. "+ex.getMessage();
            provee = new GetCheckFirmaResponse();
            provee.setCorrect(false);
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Lists users filtered by name and id, both sent as given. A failure also sets correct to
     * false.
     */
    public GetUsuariosWSResponse getUsuariosWS(JQFirma firma, long id, String nombreUsuario)
    {
        GetUsuariosWSResponse provee = new GetUsuariosWSResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.LISTAR_USUARIOS);
                sol.put("usuario", nombreUsuario);
                // The id goes out as a JSON number, since it is a long.
                sol.put("id", id);
                
                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }

                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getUsuariosWS. " + e.getMessage();
                provee = new GetUsuariosWSResponse();
                provee.setCorrect(false);
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getUsuariosWS. "+ex.getMessage();
            provee = new GetUsuariosWSResponse();
            provee.setCorrect(false);
            provee.setError(msj_error);
            return provee;
        }
    }

    /**
     * Stores the defaults text on the server. The string is sent as one JSON value, not parsed
     * here, so it may itself hold serialized data.
     */
    public GetDefaultsResponse setDefaults(JQFirma firma, String defa)
    {
        GetDefaultsResponse provee = new GetDefaultsResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.GUARDAR_DEFAULTS);
                sol.put("defaults", defa);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion setDefaults. " + e.getMessage();
                // Unlike the first methods, the handler reuses the same provee. Anything set on it
                // before the failure stays next to the error.
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion setDefaults. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }

    /**
     * Fetches the stored defaults. This is the only method whose exception handler also copies the
     * message into this.error.
     */
    public GetDefaultsResponse getDefaults(JQFirma firma)
    {
        GetDefaultsResponse provee = new GetDefaultsResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.LISTAR_DEFAULTS);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getDefaults. " + e.getMessage();
                // Anyone reading the error field after this call sees the exception text too, not
                // just the response.
                this.error = msj_error;
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getDefaults. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Lists the divisions. The reply is read with the same response type as the defaults, so both
     * share one parser.
     */
    public GetDefaultsResponse getDivisiones(JQFirma firma)
    {
        GetDefaultsResponse provee = new GetDefaultsResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.LISTAR_DIVISIONES);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    // A reply that does not parse as JSON is returned as an error, like the other
                    // conversion errors.
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getDivisiones. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getDivisiones. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Lists items for one price list, changed since the given date text. Both values are sent as
     * given.
     */
    public GetArticulosResponse getArticulos(JQFirma firma, long idLista, String fechaActualizacion)
    {
        GetArticulosResponse provee = new GetArticulosResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.LISTAR_ARTICULOS);
                sol.put("fechaActualizacion", fechaActualizacion);
                // The price list id is sent under "idListaPrecio", a different name from this
                // parameter.
                sol.put("idListaPrecio",idLista);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                GetArticulosResponse rep = provee.parseFromJSON(respObj);
                // An error in the parsed response, "json" ones included, goes back to the caller.
                return rep;
            }catch(Exception e){
                msj_error = "Excepcion getArticulos. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getArticulos. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Fetches the picture of one item, changed since a date. Unlike the array-based picture call,
     * this sends a single code string and a date and takes no signature.
     */
    public GetImagenResponse getFoto(String codigo, String fechaActualizacion)
    {
        GetImagenResponse provee = new GetImagenResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                // This single-code operation differs from OBTENER_IMAGENES_ARTICULOS_NUEVO, which
                // the array-based method uses.
                sol.put("operacion", Protocolo.OBTENER_IMAGENES_ARTICULOS);
                sol.put("fechaActualizacion", fechaActualizacion);
                sol.put("codigo",codigo);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getFoto. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getFoto. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Lists items on promotion. The request holds only the operation code, and the reply is read
     * as an item list.
     */
    public GetArticulosResponse getPromociones(JQFirma firma)
    {
        GetArticulosResponse provee = new GetArticulosResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.LISTAR_PROMOCIONES);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                // Errors here carry the setDefaults prefix, so a log line with that prefix may
                // come from this method.
                msj_error = "Excepcion setDefaults. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion setDefaults. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }

    /**
     * Lists new items. It has the same shape as getPromociones but sends a different operation
     * code.
     */
    public GetArticulosResponse getNovedades(JQFirma firma)
    {
        GetArticulosResponse provee = new GetArticulosResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.LISTAR_NOVEDADES);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getNovedades. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getNovedades. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Lists clients filtered by business name and changed since a date, limited to one seller id.
     * All three are sent as given.
     */
    public GetClientesResponse getClientes(JQFirma firma, String razonSocial, String fechaActualizacion, long idVendedor)
    {
        GetClientesResponse provee = new GetClientesResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.LISTAR_CLIENTES);
                sol.put("razonSocial", razonSocial);
                sol.put("fechaActualizacion", fechaActualizacion);
                // A seller id of 0 is still sent, as a number. Any meaning of 0 is up to the
                // server.
                sol.put("idVendedor", idVendedor);

                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getClientes. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getClientes. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }

    /**
     * Lists sellers by name. The reply uses the client response type, and error messages carry the
     * getClientes prefix.
     */
    public GetClientesResponse getVendedores(JQFirma firma, String nombreApellido)
    {
        GetClientesResponse provee = new GetClientesResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.LISTAR_VENDEDORES);
                // The seller name is sent under the same "razonSocial" key that the client search
                // uses for business names.
                sol.put("razonSocial", nombreApellido);
                
                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(this.error);
                    return provee;
                }
                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion getClientes. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion getClientes. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Asks whether an order header is already stored on the server. The header is sent alone,
     * without its items, and the caller's TapaPedido is changed in place by the date step below.
     */
    public GetSavePedidoResponse isPedidoSaved(JQFirma firma, TapaPedido tapa)
    {
        GetSavePedidoResponse provee = new GetSavePedidoResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {                
                // A null emission date throws here, and the order is reported with the Error 1.2
                // message.
                String[] fecha = tapa.getFechaEmision().split("/");                
                // A slash date is read as day/month/year and rewritten as year-month-day with
                // two-digit day and month. For example "5/3/Y" gives "Y-03-05"; the year part is
                // copied unchanged.
                if( tapa.getFechaEmision().contains("/") ){
                    fecha = tapa.getFechaEmision().split("/");
                    // A non-numeric day or month throws NumberFormatException. A date with fewer
                    // than three parts throws an index error. Both end in the Error 1.2 response.
                    int dia = Integer.parseInt(fecha[0]),
                        mes = Integer.parseInt(fecha[1]);
                    String d = ( dia < 10 ? "0"+String.valueOf(dia) : String.valueOf(dia) ),
                           m = ( mes < 10 ? "0"+String.valueOf(mes) : String.valueOf(mes) );
                    tapa.setFechaEmision(fecha[2]+"-"+m+"-"+d);
                }
                else if( tapa.getFechaEmision().contains("-") ){
                    // A dash date whose first part is not four characters long is taken as
                    // day-month-year and reordered like the slash form. "12-11-Y" becomes
                    // "Y-11-12", while a date starting with four characters is left as it is.
                    fecha = tapa.getFechaEmision().split("-");
                    if( fecha[0].length()!=4 ){
                        int dia = Integer.parseInt(fecha[0]),
                            mes = Integer.parseInt(fecha[1]);
                        String d = ( dia < 10 ? "0"+String.valueOf(dia) : String.valueOf(dia) ),
                               m = ( mes < 10 ? "0"+String.valueOf(mes) : String.valueOf(mes) );
                        tapa.setFechaEmision(fecha[2]+"-"+m+"-"+d);
                    }
                }
                // The header JSON is printed to standard output before it is sent.
                System.out.println();
                System.out.println( " - PEDIDO GUARDADO ? "+tapa.toJSON() );
                System.out.println();
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.PEDIDO_GUARDADO);
                // The header goes in as the object returned by toJSON, after the date step above,
                // so the server always sees the rewritten date.
                sol.put("tapa", tapa.toJSON() );
                
                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    // Only a message is printed; the request is not repeated. The response gets an
                    // error with the prefix "Error null savePedido.".
                    System.out.println( "NULL! Volvemos a enviar consulta.. "+myProto.msj_error );
                    msj_error = "Error null savePedido. "+myProto.msj_error;
                    provee.setError(msj_error);
                    return provee;
                }
                System.out.println( "PEDIDO GRABADO? "+respuesta );
                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    // The raw reply and the last conversion message are printed before the fixed
                    // message is returned.
                    System.out.println( "'"+respuesta+"'. Error en Servidor. "+error );
                    // The fixed message is used here instead of this.error.
                    provee.setError(error_no_respeta_json);
                    return provee;
                }

                return provee.parseFromJSON(respObj);
            }
            catch(Exception e){
                msj_error = "Error 1.2: savePedido. "+e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Error 1.3: savePedido. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Sends a full order, header plus items, and returns the server's save result. It first
     * rewrites the header's emission date to year-month-day with the same rules as isPedidoSaved,
     * changing the caller's TapaPedido.
     */
    public GetSavePedidoResponse savePedido(JQFirma firma, TapaPedido tapa, CuerpoPedido items)
    {
        GetSavePedidoResponse provee = new GetSavePedidoResponse();
        System.out.println( "[Interfaz.savePedido] enviando pedido ws" );
        try{
            String msj_error,
                   respuesta = null;
            try {                
                // A null date or a null header throws here. A null items object throws later, when
                // its JSON is built. Both end in the savePedido exception response.
                String[] fecha = tapa.getFechaEmision().split("/");
                if( tapa.getFechaEmision().contains("/") ){
                    fecha = tapa.getFechaEmision().split("/");
                    int dia = Integer.parseInt(fecha[0]),
                        mes = Integer.parseInt(fecha[1]);
                    String d = ( dia < 10 ? "0"+String.valueOf(dia) : String.valueOf(dia) ),
                           m = ( mes < 10 ? "0"+String.valueOf(mes) : String.valueOf(mes) );
                    tapa.setFechaEmision(fecha[2]+"-"+m+"-"+d);
                }
                else if( tapa.getFechaEmision().contains("-") ){
                    fecha = tapa.getFechaEmision().split("-");
                    // Dash dates that already start with four characters skip the rewrite and are
                    // sent as given.
                    if( fecha[0].length()!=4 ){
                        int dia = Integer.parseInt(fecha[0]),
                            mes = Integer.parseInt(fecha[1]);
                        String d = ( dia < 10 ? "0"+String.valueOf(dia) : String.valueOf(dia) ),
                               m = ( mes < 10 ? "0"+String.valueOf(mes) : String.valueOf(mes) );
                        tapa.setFechaEmision(fecha[2]+"-"+m+"-"+d);
                    }
                }
                // Prints the normalized date, so the sent form can be checked in the logs.
                System.out.println( "[Interfaz.savePedido] enviando pedido ws con fecha "+tapa.getFechaEmision() );
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.GUARDAR_PEDIDO);
                sol.put("tapa", tapa.toJSON() );
                // The items object supplies its own JSON, placed under "cuerpo" next to the
                // header.
                sol.put("cuerpo", items.toJSON() );
                
                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                // The whole request is printed to standard output, items included, between '#'
                // marks.
                System.out.println( "[Interfaz.savePedido] enviando solicitud: #"+sol.toJSONString()+"#" );
                respuesta = myProto.enviarSolicitud(sol.toJSONString());                
                System.out.println( "[Interfaz.savePedido] solicitud enviada: Respuesta: "+respuesta );
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    // The error field holds the reason toJSONObject stored just before.
                    provee.setError(error);
                    return provee;
                }

                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                msj_error = "Excepcion savePedido. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion savePedido. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * Checks the signature's user name and password against the server. This is the only method
     * here that puts firma data into the request.
     */
    public GetCheckFirmaResponse checkFirma(JQFirma firma)
    {
        GetCheckFirmaResponse provee = new GetCheckFirmaResponse();
        try{
            String msj_error,
                   respuesta = null;
            try {
                JSONObject sol = new JSONObject();
                sol.put("operacion", Protocolo.CHECK_FIRMA);
                sol.put("usuario", firma.getUsername());
                // The password is sent in the request body in the same form the signature returns
                // it.
                sol.put("clave", firma.getPassword());
                
                ProtocoloInterfaz myProto = new ProtocoloInterfaz();
                respuesta = myProto.enviarSolicitud(sol.toJSONString());
                if (respuesta == null) {
                    provee.setError(myProto.msj_error);
                    return provee;
                }

                JSONObject respObj = toJSONObject(respuesta);
                if (respObj == null) {
                    provee.setError(error);
                    return provee;
                }

                return provee.parseFromJSON(respObj);
            }catch(Exception e){
                // Errors here carry the savePedido prefix.
                msj_error = "Excepcion savePedido. " + e.getMessage();
                provee.setError(msj_error);
                return provee;
            }
        }
        catch (Exception ex){
            String msj_error = "Excepcion savePedido. "+ex.getMessage();
            provee.setError(msj_error);
            return provee;
        }
    }
    
    /**
     * The text toJSONObject stores on a parse failure.
     */
    private final String error_no_respeta_json = "No respeta formato JSON";
    
    //<editor-fold defaultstate="collapsed" desc="Auxiliares">
    public JSONObject toJSONObject(Object obj) {
        // Turns a reply into a JSON object. A String is parsed, a JSONObject is passed through,
        // and any other input, null included, gives null without touching error.
        try{
            JSONObject objTmp = null;
            if (obj instanceof String) {
                String str = (String) obj;
                try {
                    // Text that is valid JSON but not an object, such as "[1,2]", fails this cast.
                    // It lands in the handler below and sets the fixed message, like malformed
                    // text.
                    objTmp = (JSONObject) new JSONParser().parse(str);
                } catch (Exception e) {
                    this.error = error_no_respeta_json;
                    return null;
                }
            } else if (obj instanceof JSONObject) {
                // The same instance is returned, not a copy.
                objTmp = (JSONObject) obj;
            }
            // Reached with null for input of another type. A caller that then reads error may see
            // an older message or null.
            return objTmp;
        }
        catch(Exception ex){
            this.error = error_no_respeta_json;
            return null;
        }
    }

    /**
     * Same contract as toJSONObject, but for arrays. On failure, error holds the parser's or
     * cast's own message rather than the fixed text.
     */
    public JSONArray toJSONArray(Object obj) {
        // Uses the same flow as toJSONObject, for arrays. A JSON object text such as "{}" fails
        // the array cast and stores the cast exception's message.
        try{
            JSONArray objTmp = null;
            if (obj instanceof String) {
                String str = (String) obj;
                try {
                    objTmp = (JSONArray) new JSONParser().parse(str);
                } catch (Exception e) {
                    // The parser's own message is stored, so its wording depends on json-simple,
                    // not on this class.
                    this.error = e.getMessage();
                    return null;
                }
            } else if (obj instanceof JSONArray) {
                // A JSONArray argument is returned as the same instance. Any other type, null
                // included, gives null with error left unchanged.
                objTmp = (JSONArray) obj;
            }
            return objTmp;
        }
        catch(Exception ex){
            // Reached only if something outside the inner try throws. The stored text is that
            // exception's message, which may be null.
            this.error = ex.getMessage();
            return null;
        }
    }
    //</editor-fold>
}
