/*
 * Sends one request string over a TCP connection shared by every instance and returns the server's
 * reply; both directions are framed as chunks with a two-character length header. enviarSolicitud
 * holds bloqueo while it connects through inicializar if needed, writes the body through
 * enviarDatos and enviar, and reads the reply through recibirRespuesta. Each step reports failure
 * with null and a message in msj_error. A failed connection or send yields a JSON object with a
 * null reply and that message under Protocolo's labels, while a failed read yields null. The
 * socket, reader and writer are static, but msj_error belongs to each instance.
 */
package jq.catalogo.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import jq.client.funciones.Data;

import org.json.simple.JSONObject;

public class ProtocoloInterfaz {
    
    /**
     * One connection for the whole JVM: inicializar replaces the socket, reader and writer
     * together, and cerrarConexiones closes and drops them.
     */
    private static Socket socket;
    private static BufferedWriter salida;
    private static BufferedReader entrada;
    /** One request at a time on the shared socket: each sends and reads its whole reply under it. */
    private static final ReentrantLock bloqueo = new ReentrantLock();
    public static boolean encriptando = false;
    /**
     * Largest chunk body in chars, read by both enviar and recibirRespuesta. A full chunk's header
     * encodes exactly BUFFER_SIZE, and the last chunk's header adds 128 to the high char. The two
     * can only be told apart while BUFFER_SIZE stays below 32768, which also keeps the high char
     * under 256.
     */
    public static int BUFFER_SIZE = 8192;
    
    /**
     * Message of the latest failure in this instance, overwritten by each failing step. It is
     * never cleared on success, so it only means something right after a null or error reply.
     */
    public String msj_error;

    /**
     * Returns the raw reply text. It returns a JSON error object when connecting or sending fails,
     * and null when reading fails. For example, a refused connection gives an object whose error
     * entry is msj_error_internet.
     */
    public String enviarSolicitud(String solicitud)
    {
        bloqueo.lock();
        try {
            
            inicializar();
            
            String temp = enviarDatos(solicitud);
            // enviarDatos returns its argument on success, so a non-null value here only means the
            // whole body was written.
            if(temp != null)
            {
                return recibirRespuesta();
            }
            else
            {
                JSONObject respuestaTmp = new JSONObject();
                respuestaTmp.put(Protocolo.labelRespuesta, null); 
                respuestaTmp.put(Protocolo.labelError, msj_error); 
                return respuestaTmp.toJSONString();
            }
            

        } catch(Exception e)
        {
            e.printStackTrace();
            msj_error = e.getMessage();
            
            // Connection failures from inicializar land here. Messages naming a refused, timed-out
            // or unroutable connection are swapped for msj_error_internet; any other message, or
            // none, is passed on as is.
            if(msj_error != null){
                if(msj_error.contains("Connection refused") || msj_error.contains("Connection timed out") || msj_error.contains("No route to host")){
                    msj_error = msj_error_internet;
                }
            }

            JSONObject respuestaTmp = new JSONObject();
            respuestaTmp.put(Protocolo.labelRespuesta, null); 
            respuestaTmp.put(Protocolo.labelError, msj_error); 
            
            return respuestaTmp.toJSONString();
        } finally {
            // Released on every path, including the early returns, so a failed request never
            // blocks the next one.
            bloqueo.unlock();
        }
    }
    
    private static void inicializar() throws UnknownHostException,IOException
    {
        System.out.println("Connect to " + Data.ip + ":" + Data.puerto );
        // Reconnects only when no socket exists or it was closed here. cerrarConexiones, the
        // retry in enviarDatos and an end of stream or an unreadable reply in recibirRespuesta are
        // what bring this about.
        boolean closed = (socket == null)?true:socket.isClosed();
        if(closed){
            System.out.println("SOCKET CERRADO, volver a conectar..");
        }
        if (closed){
            socket = new Socket(Data.ip,Data.puerto);
        }
        if (closed){
            // Reader and writer both use ISO-8859-1, one byte per char. This lets each header char
            // carry a value from 0 to 255 and makes a char count equal a byte count.
            entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(),"ISO-8859-1"));
        }
        if (closed){
            salida = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"ISO-8859-1"));
        }
    }
    
    /**
     * Shuts both directions, closes the writer, reader and socket, then drops the reference so
     * inicializar connects anew. If any step throws, the steps after it, including the reset to
     * null, are skipped and the message is kept with the prefix "124. ". It does not take bloqueo.
     */
    public void cerrarConexiones()
    {
        try
        {
            if (socket != null && !socket.isClosed())
            {
                System.out.println(new Date() + " - " + "Cerrando Conexiones.");
                socket.shutdownOutput();
                socket.shutdownInput();
                salida.close();
                entrada.close();
                socket.close();
                socket = null;
            }
        }
        catch (Exception excepcionES)
        {
            msj_error = "124. " + excepcionES.getMessage();
            excepcionES.printStackTrace();
        }
    }
    
    /**
     * Milliseconds recibirRespuesta sleeps after each chunk header before reading the body; a
     * reply of three chunks waits 4.5 seconds in all.
     */
    private static int TIEMPO_ESPERA = 1500;
    
    /**
     * Reads one chunk and, unless it is marked last, calls itself for the next. It returns the
     * joined text, or null on any failure.
     */
    private String recibirRespuesta()
    {
        boolean hayMas = true;
        String mensaje = null;
        int cant = 0;
        
        try
        {
            char cbuf[] = new char[2];
            
            int i = entrada.read(cbuf);
            if(i == -1)
            {
                // The server closed the connection: the next request connects anew.
                socket.close();
                msj_error = msj_error_internet;
                return null;
            }
            
            try{ Thread.sleep(TIEMPO_ESPERA); }catch(Exception e){e.printStackTrace();}
            
            if(i != -1)
            {
                mensaje = String.valueOf(cbuf);
                int cant1 = mensaje.charAt(0);
                int cant2 = mensaje.charAt(1);
                // Example: header chars 129 and 44 give 129*256+44 = 33068, which is above 8192,
                // so this is the last chunk, of 1*256+44 = 300 chars. Chars 32 and 0 give exactly
                // 8192, a full chunk with more to follow.
                cant = (cant1 * 256) + cant2;

                // a length above BUFFER_SIZE marks the last chunk (high byte offset by 128)
                if(cant > BUFFER_SIZE)
                {
                    hayMas = false;
                    cant1 -= 128;
                    cant = (cant1 * 256) + cant2;
                }
                cbuf = new char[cant];
                // A chunk may arrive in several segments: read until it is complete.
                int leidos = 0;
                while (leidos < cant && (i = entrada.read(cbuf, leidos, cant - leidos)) != -1)
                    leidos += i;
                if (leidos < cant)
                    throw new IOException(msj_error_internet);
            }

            mensaje = String.valueOf(cbuf).substring(0,cant);

            if(!hayMas)
            {
                return mensaje;
            }
            else{

                // Not the last chunk, so read the next one and append it; if it fails, so does the
                // whole reply.
                String resto = recibirRespuesta();
                return resto == null ? null : mensaje + resto;
            }
        }
        catch (Exception ex)
        {
            // The rest of this reply would be read as the next one: the next request connects anew.
            cerrarConexiones();
            msj_error = ex.getMessage();
            return null;
        }
    }
    
    /**
     * Returns the body as a success mark, or null with msj_error set. On an aborted or reset
     * connection it drops the socket without closing it, reconnects and sends the whole body again
     * from its first chunk. It repeats this for as long as that same error recurs. Any other
     * failure, including one while reconnecting, ends with null.
     */
    private String enviarDatos(String cuerpo)
    {
        try
        {
            enviar(cuerpo);
            
        } catch (Exception e) {
            
            msj_error = e.getMessage();
            
            if(e.getMessage().contains("connection abort") ||
                    e.getMessage().contains("Connection reset by peer: socket write error"))
            {
                try {
                    socket = null;
                    inicializar();

                    return enviarDatos(cuerpo);

                } catch (Exception ex) {
                    msj_error = ex.getMessage();
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        
        return cuerpo;
    }
    
    /**
     * Put in msj_error in place of lower-level messages for refused, timed-out or unroutable
     * connections, for an end of stream and for a chunk cut short.
     */
    public static String msj_error_internet = "Problemas con la conexión a Internet. Comprobar los cables de red, el módem y el router, o volver a conectarte a una red Wi-Fi";
    
    /**
     * Writes the body as chunks of at most BUFFER_SIZE chars, each preceded by a high and low
     * length char, and recurses on the remainder. Example: 10000 chars go out as 8192 chars with
     * header (32, 0), then 1808 = 7*256+16 with header (135, 16), where 7 plus 128 marks the last
     * chunk. An empty body is one last chunk with header (128, 0).
     */
    private static void enviar(String cuerpo) throws IOException
    {
        int longit = cuerpo.length() /256;
        int resto = cuerpo.length() % 256;
        
        char LetLong1;
        char LetLong2;
        
        String cuerpoAenviar;
        String cuerpoRestante;
        
        int cant = (longit * 256) + resto;
        
        // Only bodies longer than BUFFER_SIZE are split, so a body of exactly 8192 chars goes out
        // as one last chunk with header (160, 0).
        if(cant > BUFFER_SIZE)
        {
            longit = BUFFER_SIZE / 256;
            resto = BUFFER_SIZE % 256;
            
            LetLong1 = (char)longit;
            LetLong2 = (char)resto;
            
            int len = (longit * 256) + resto;
            
            cuerpoAenviar = cuerpo.substring(0,len);
            cuerpoRestante = cuerpo.substring(len);
        }
        else{
            // last chunk: high byte of the length header offset by 128
            longit += 128;
            LetLong1 = (char)longit;
            LetLong2 = (char)resto;
            
            cuerpoAenviar = cuerpo;
            cuerpoRestante = null;
            
            int len = (longit * 256) + resto;
            
            System.out.println(" - Cant. len1: " + len);
        }
        
        cant = (longit * 256) + resto;

        String respuestaEnviar = String.valueOf(LetLong1) + String.valueOf(LetLong2) + cuerpoAenviar;

        // Once output is shut down nothing is written and no error is raised, and the remaining
        // chunks are skipped the same way.
        if(!socket.isOutputShutdown())
        {
            salida.write(respuestaEnviar);
            salida.flush();
        }
        
        if(cuerpoRestante != null)
        {
            enviar(cuerpoRestante);
        }
    }
}
