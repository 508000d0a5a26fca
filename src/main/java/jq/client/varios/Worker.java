/*
 * Runs one task off the event thread while a modal Loading dialog blocks the window, then starts
 * the pending-orders worker on Principal if none exists yet. A caller builds a Worker with a
 * Runnable, or with null to get the start-up sequence, and calls doIt: execute starts the task and
 * showDialog then blocks until the dialog is disposed. The start-up sequence builds the main
 * window's components, verifies or registers the client, applies settings to the window, loads
 * articles and the pending order, waits, and then runs a second article pass.
 */
package jq.client.varios;

import javax.swing.SwingWorker;

import jq.client.funciones.Data;
import jq.client.funciones.Funciones;
import jq.client.main.Principal;
import jq.client.main.RegistroUsuario;

public class Worker extends SwingWorker<String, String>
{
	private Runnable doIt;
	private Principal main;
	private Loading dialogLoading;

	/**
	 * Unless both title and description are given, no dialog is created and doIt returns right
	 * after execute.
	 */
	public Worker(Principal _main, Runnable _doIt, String title, String descripcion)
	{
		this.main = _main;
		if (_doIt != null)
			doIt = _doIt;
		else
			doIt = getInitProgramProcess();

		if (title != null && descripcion != null)
		{
			dialogLoading = new Loading(title, descripcion);
			dialogLoading.setLocationRelativeTo(_main);
		}
	}

	public Worker(Principal _main, Runnable _doIt, Loading dialog)
	{
		this.main = _main;
		if (_doIt != null)
			doIt = _doIt;
		else
			doIt = getInitProgramProcess();

		dialogLoading = dialog;
		if (dialogLoading != null)
			dialogLoading.setLocationRelativeTo(main);
	}

	/**
	 * execute must come first: a modal setVisible does not return until the dialog is disposed, so
	 * a task started after it would never begin.
	 */
	public void doIt()
	{
		execute();

		if (dialogLoading != null)
		{
			showDialog();
		}
	}

	private void showDialog()
	{
		if (dialogLoading != null)
			dialogLoading.setModal(true);
		if (dialogLoading != null)
			dialogLoading.setVisible(true);
		if (dialogLoading != null)
			dialogLoading.pack();
	}

	/**
	 * Exceptions from the task are printed and swallowed, so the result is always null and done
	 * still runs its cleanup.
	 */
	@Override
	protected String doInBackground()
	{
		try
		{
			doIt.run();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void done()
	{
		// Disposing the dialog here closes it and releases the caller blocked in showDialog.
		if (dialogLoading != null)
			dialogLoading.dispose();

		// Thread que actualiza los pedidos pendientes
		if (main.threadPendientes == null)
		{
			main.threadPendientes = new WorkerPedidosEnviados(main, main.mnSinEnviar);
			main.threadPendientes.execute();
		}
	}

	/**
	 * Either argument may be null to keep the current value, and nothing happens when there is no
	 * dialog.
	 */
	public void setTitleDescription(String title, String description)
	{
		if (dialogLoading != null && title != null)
			dialogLoading.setTitle(title);
		if (dialogLoading != null && description != null)
			dialogLoading.setDescripcion(description);
	}

	// Define the main task that is performed in the background
	private Runnable getInitProgramProcess()
	{
		Runnable doIt = new Runnable()
		{
			public void run()
			{
				main.crearComponentes();

				Funciones myF = new Funciones();

				setTitleDescription(null, "Inicializando Configuracion");
				initData(myF);
				myF.initDefaults(main);

				try
				{
					System.gc();
				} catch (Exception e)
				{
				}

				// Articles and the pending order are loaded only when a client is selected or the
				// user is a seller.
				if (Data.clienteSeleccionado != null || Data.isVendedor)
				{
					setTitleDescription(null, "Inicializando y Actualizando Articulos");
					System.out.println(" - myF.initTablaArticulos(context, false, false, false);");
					myF.initTablaArticulos(main, false, false, false, false);

					setTitleDescription(null, "Verificando si existe pedido pendiente");
					main.actualizarPedido();
				}

				System.out.println("111111");

				// The dialog closes before the second article pass, so the user gets the window
				// back while prices update; done then finds dialogLoading null.
				if (dialogLoading != null)
				{
					dialogLoading.dispose();
					dialogLoading = null;
				}

				main.lblActualizacion.setText(main.lblActualizacion.getText() + " - Actualizando articulos.");

				try
				{
					System.gc();
					// There is a 7.5-second pause, with garbage collections around it, before the
					// second initTablaArticulos call, which sets the first and last flags to true
					// where the first call set them false.
					Thread.sleep(7500);
					System.gc();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				System.out.println("22222");
				System.out.println(" - myF.initTablaArticulos(context, true, false, false);");
				myF.initTablaArticulos(main, true, false, false, true);
				System.out.println("33333");

				main.lblActualizacion.setText(main.lblActualizacion.getText() + " - Precios actualizados.");

				main.actualizarPedido();
			}
		};

		return doIt;
	}

	/**
	 * Registration is requested when no client data is stored, or when the application is
	 * connected and the signature check fails. The window title then appends the client's name in
	 * upper case and its catalogue code, or its id when that code is 0, for example " - NAME
	 * (Cliente 42)".
	 */
	private void initData(Funciones myF)
	{
		try
		{
			boolean correcto = false;
			boolean dataLoaded = Data.verifyClient();
			if (dataLoaded)
				correcto = myF.checkFirma(main);

			if (!dataLoaded || (myF.conectado && !correcto))
				registrarUsuario();

			String cliente = "";

			if (Data.clienteSeleccionado != null)
				cliente = " - " + Data.clienteSeleccionado.getRazonSocial().toUpperCase() + " (Cliente "
						+ (Data.clienteSeleccionado.getCodigoCatalogo() == 0 ? Data.clienteSeleccionado.getId()
								: Data.clienteSeleccionado.getCodigoCatalogo())
						+ ")";

			if (Principal.CASA_LUCHO)
				main.setTitle("CASA LUCHO " + cliente);
			else
				main.setTitle("JAQUE Pedidos " + cliente);

			main.mntmSeleccionarCliente.setVisible(Data.isVendedor);

			initDefaults();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initDefaults()
	{
		// Each flag is on only when its Data string equals "1", and a null string counts as off.
		boolean porc = Data.porcentaje == null ? false : Data.porcentaje.equals("1");
		// prom is always true, so the promotions button is always added and btnHistorial always
		// gets y 55.
		boolean prom = true;
		boolean histo = Data.historial == null ? false : Data.historial.equals("1");

		main.txtPorcentajerecargo.setVisible(porc);
		main.lblRecargo.setVisible(porc);

		if (prom)
			main.panelBotoneraLateral.add(main.btnPromociones);

		if (histo)
			main.panelBotoneraLateral.add(main.btnHistorial);

		main.lblNombreEmpresa.setText(Data.empresaRazonSocial);
		main.lblWeb.setText(Data.empresaWeb);
		main.lblMail.setText(Data.empresaEmail);

		// When the surcharge field is shown, the amount label and field move lower (y 110 and 140)
		// to leave room for it.
		if (porc)
		{
			main.lblImporte.setBounds(710, 110, 85, 20);
			main.txtImporte.setBounds(720, 140, 175, 30);
		} else
		{
			main.lblImporte.setBounds(710, 50, 85, 20);
			main.txtImporte.setBounds(720, 75, 175, 30);
		}

		if (prom)
		{
			main.btnHistorial.setBounds(10, 55, 125, 30);
		} else
		{
			main.btnHistorial.setBounds(10, 35, 125, 30);
		}
	}

	private void registrarUsuario()
	{
		// The modal setVisible blocks until registration closes.
		RegistroUsuario dialogLogin = new RegistroUsuario(this.main, true);
		dialogLogin.setLocationRelativeTo(main);
		dialogLogin.setModal(true);
		dialogLogin.setVisible(true);
		dialogLogin.pack();
	}
}
