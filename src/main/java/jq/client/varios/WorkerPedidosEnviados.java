/*
 * Runs in the background, repeatedly uploading locally stored unsent orders to a web service and
 * then sleeping for a set number of minutes. Each pass marks every order as sent or deleted in the
 * local database. Unless an article catalog refresh is running, each pass asks the server whether
 * each order already exists before saving it. Each call is retried once on errors other than
 * ERROR_NO_RESPETA_JSON. After a pass, process() on the event thread colors the menu item red when
 * fewer orders were sent than were pending. When the loop ends, done() checks the connection and
 * sets the window title.
 */
package jq.client.varios;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jq.catalogo.entities.Articulo;
import jq.catalogo.entities.GetSavePedidoResponse;
import jq.catalogo.entities.TapaPedido;
import jq.client.db.Conexion;
import jq.client.db.Diccionario;
import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.main.Principal;
import jq.client.main.VerGrabarPedido;

public class WorkerPedidosEnviados extends SwingWorker<String, Integer> {
    private Principal main;
    private JMenuItem mnSinEnviar;
    /**
     * Loop flag: once false, the loop ends after the current sleep.
     */
    public boolean alive = true;
    /**
     * True only during the sleep between passes.
     */
    public boolean sleeping = false;
    /**
     * Pause between passes, read on every iteration; 2 gives 1000*60*2 = 120000 ms.
     */
    public int minutes = 2;
    /**
     * Orders marked sent in the latest pass, compared with the published total in process().
     */
    private int enviados;
    /**
     * Set true at the start of every pass; it gates the log line for a failed save.
     */
    private boolean mostrarMsjConexion;

    public WorkerPedidosEnviados(Principal _main, JMenuItem _mnSinEnviar) {
        this.main = _main;
        this.mnSinEnviar = _mnSinEnviar;
    }

    /**
     * Starts the worker, so doInBackground runs on a background thread.
     */
    public void doIt() {
        execute();
    }

    @Override
    protected String doInBackground() throws Exception {

        // The title suffix is built once before the loop. For example, a client with catalog code
        // 0 and id 15 gives " - NAME (Cliente 15)".
        String cliente = "";
        if (Data.clienteSeleccionado != null) {
            cliente = " - " + Data.clienteSeleccionado.getRazonSocial().toUpperCase()
                    + " (Cliente "
                    + ((Data.clienteSeleccionado.getCodigoCatalogo() == 0) ? Data.clienteSeleccionado.getId() : Data.clienteSeleccionado.getCodigoCatalogo())
                    + ")";
        }

        while (this.alive) {
            System.out.println(" - ACTUALIZANDO_CATALOGO ? " + Funciones.RECUPERANDO_ARTICULOS_WEBSERVICE);
            mostrarMsjConexion = true;

            // During a catalog fetch the pass is skipped and nothing is published, so the menu
            // color stays unchanged.
            if (!Funciones.RECUPERANDO_ARTICULOS_WEBSERVICE)
                this.enviarPedidos(cliente);

            this.sleeping = true;
            try {
                // An interruption is only logged; the loop goes on while alive is true.
                Thread.sleep(1000 * 60 * this.minutes);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.sleeping = false;
        }
        return null;
    }

    private void enviarPedidos(String cliente) {
        // A null or empty result leads to publishing -1.
        TapaPedido[] pedidos = Conexion.getPedidos(Diccionario.TABLA_TAPA_PEDIDO_SIN_ENVIAR, null);
        if (pedidos != null && pedidos.length > 0) {
            System.out.println("existen " + pedidos.length + " a enviar.");
            enviados = 0;
            boolean yaEstaGrabado;
            Funciones myF = new Funciones();
            for (TapaPedido tapaPedido : pedidos) {
                // The order whose id matches VerGrabarPedido.idTapaEnviando is neither sent nor
                // counted, so enviados stays below the published total and the menu turns red.
                if (VerGrabarPedido.idTapaEnviando != tapaPedido.getId()) {
                    LinkedList<Articulo> lista = Conexion.getCuerpoPedidoItems(tapaPedido.getId());
                    if (lista != null && !lista.isEmpty()) {
                        // An order the server already has is only marked sent, rather than saved
                        // again.
                        yaEstaGrabado = myF.yaSeGraboPedidoWS(main, tapaPedido);
                        // On an error other than ERROR_NO_RESPETA_JSON the check is tried once
                        // more; an order still unsent waits for the next pass.
                        if (myF.msj_error != null && !myF.msj_error.equals(GetSavePedidoResponse.ERROR_NO_RESPETA_JSON)) {
                            yaEstaGrabado = myF.yaSeGraboPedidoWS(main, tapaPedido);
                        }
                        if (myF.msj_error != null)
                            System.out.println("error verificando pedido enviado. " + myF.msj_error);

                        if (yaEstaGrabado) {
                            System.out.println("ya se habia grabado en servidor.");
                            Conexion.actualizarPedidoEstado(tapaPedido.getId(), Diccionario.TABLA_TAPA_PEDIDO_ENVIADO);
                            enviados++;
                        } else {
                            // The same single-retry rule applies to the save call.
                            yaEstaGrabado = myF.grabarPedidoWS(main, tapaPedido, lista);
                            if (myF.msj_error != null && !myF.msj_error.equals(GetSavePedidoResponse.ERROR_NO_RESPETA_JSON)) {
                                yaEstaGrabado = myF.grabarPedidoWS(main, tapaPedido, lista);
                            }
                            if (yaEstaGrabado) {
                                System.out.println("pedido grabado en servidor.");
                                Conexion.actualizarPedidoEstado(tapaPedido.getId(), Diccionario.TABLA_TAPA_PEDIDO_ENVIADO);
                                enviados++;
                            } else if (mostrarMsjConexion)
                                System.out.println("Error enviado pedidos. " + myF.msj_error);
                        }
                        // After a success the plain title is restored, dropping a suffix such as
                        // the one verifyConection adds.
                        if (yaEstaGrabado) {
                            this.main.setTitle("Jaque Pedidos" + cliente);
                        }

                    } else {
                        System.out.println("Pedido sin items. " + Conexion.error);
                        // An order with no items is marked deleted and is not counted in enviados.
                        Conexion.actualizarPedidoEstado(tapaPedido.getId(), Diccionario.TABLA_TAPA_PEDIDO_BORRADO);
                    }
                }
            }
            // The published total includes skipped and deleted orders; for example, 4 sent of 5
            // pending shows 4/5 and a red item.
            this.publish(pedidos.length);
        } else {
            System.out.println("NO existen a enviar.");
            this.publish(-1);
        }
    }

    /**
     * Send orders to webService.
     */
    public static void enviarPedidos(Principal main, TapaPedido[] pedidos) {
        // Unlike the worker pass, this counts and publishes nothing and runs on the caller's
        // thread, and each failed save opens a modal error dialog.
        if (pedidos != null && pedidos.length > 0) {
            System.out.println("existen " + pedidos.length + " a enviar.");
            boolean yaEstaGrabado;
            Funciones myF = new Funciones();
            for (TapaPedido tapaPedido : pedidos) {
                if (VerGrabarPedido.idTapaEnviando != tapaPedido.getId()) {
                    LinkedList<Articulo> lista = Conexion.getCuerpoPedidoItems(tapaPedido.getId());
                    if (lista != null && !lista.isEmpty()) {
                        yaEstaGrabado = myF.yaSeGraboPedidoWS(main, tapaPedido);
                        if (myF.msj_error != null && !myF.msj_error.equals(GetSavePedidoResponse.ERROR_NO_RESPETA_JSON)) {
                            yaEstaGrabado = myF.yaSeGraboPedidoWS(main, tapaPedido);
                        }
                        if (myF.msj_error != null)
                            System.out.println("error verificando pedido enviado. " + myF.msj_error);

                        if (yaEstaGrabado) {
                            System.out.println("ya se habia grabado en servidor.");
                            Conexion.actualizarPedidoEstado(tapaPedido.getId(), Diccionario.TABLA_TAPA_PEDIDO_ENVIADO);
                        } else {
                            yaEstaGrabado = myF.grabarPedidoWS(main, tapaPedido, lista);
                            if (myF.msj_error != null && !myF.msj_error.equals(GetSavePedidoResponse.ERROR_NO_RESPETA_JSON)) {
                                yaEstaGrabado = myF.grabarPedidoWS(main, tapaPedido, lista);
                            }
                            if (yaEstaGrabado) {
                                System.out.println("pedido grabado en servidor.");
                                Conexion.actualizarPedidoEstado(tapaPedido.getId(), Diccionario.TABLA_TAPA_PEDIDO_ENVIADO);
                            } else {
                                JOptionPane.showMessageDialog(main, "" + myF.msj_error, "Mensaje", JOptionPane.ERROR_MESSAGE);
                                System.out.println("Error enviado pedidos. " + myF.msj_error);
                            }
                        }
                    } else {
                        System.out.println("Pedido sin items. " + Conexion.error);
                        Conexion.actualizarPedidoEstado(tapaPedido.getId(), Diccionario.TABLA_TAPA_PEDIDO_BORRADO);
                    }
                }
            }
        } else {
            System.out.println("NO existen a enviar.");
        }
    }

    @Override
    protected void done() {
        // Runs on the event thread once doInBackground returns or throws.
        this.verifyConection();
    }

    private boolean verifyConection() {
        String cliente = "";
        if (Data.clienteSeleccionado != null) {
            cliente = " - " + Data.clienteSeleccionado.getRazonSocial().toUpperCase()
                    + " (Cliente "
                    + ((Data.clienteSeleccionado.getCodigoCatalogo() == 0) ? Data.clienteSeleccionado.getId() : Data.clienteSeleccionado.getCodigoCatalogo())
                    + ")";
        }
        Funciones myF = new Funciones();
        // The check result sets the title, appending " - Sin Conexion" on failure; done() ignores
        // the returned flag.
        if (myF.checkConection(main)) {
            this.main.setTitle("Jaque Pedidos" + cliente);
            return true;
        } else {
            this.main.setTitle("Jaque Pedidos" + cliente + " - Sin Conexion");
        }
        return false;
    }

    @Override
    protected void process(List<Integer> chunks) {
        // Only the first value of the batch is read, compared with the current enviados.
        System.out.println("process() esta en el hilo " + Thread.currentThread().getName() + ", " + enviados + "/" + chunks.get(0));
        // A value of -1 (nothing pending) or all orders sent gives black, otherwise red; for
        // example, 3 of 3 is black and 2 of 3 is red.
        if (chunks.get(0) == -1)
            this.mnSinEnviar.setForeground(Color.BLACK);
        else if (enviados == chunks.get(0))
            this.mnSinEnviar.setForeground(Color.BLACK);
        else
            this.mnSinEnviar.setForeground(Color.RED);

        this.mnSinEnviar.repaint();
        this.main.repaint();
    }
}
