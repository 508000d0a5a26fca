/*
 * Extends the JasperReports Swing viewer with a text search over the filled report. The
 * constructor walks every page once, descending into frames, and records each text element with a
 * non-null value in mapeoElementos, with its page and absolute position. A search from the toolbar
 * field rebuilds each recorded element's text from its saved original, wraps case-insensitive
 * literal matches in colored style tags, fills the side list and jumps to the first hit. Selecting
 * a list entry switches that element's tags to the selected colors, restores the previous
 * selection's colors and scrolls the view to the element's center.
 */
package reportes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.fill.JRTemplatePrintFrame;
import net.sf.jasperreports.engine.fill.JRTemplatePrintText;
import net.sf.jasperreports.engine.fill.JRTemplateText;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerPanel;
import net.sf.jasperreports.view.JRSaveContributor;

public class JRViewerConBusqueda extends JRViewer
{
	private static final long serialVersionUID = 3423062791689757714L;

	/**
	 * Color names are written verbatim into the style tags; setPosicionVision finds tags by exact
	 * text, so the normal and selected pairs must differ for a selection to show.
	 */
	private String colorResaltadoBackground = "yellow";
	private String colorResaltadoForeground = "blue";
	private String colorResaltadoBackgroundSelected = "green";
	private String colorResaltadoForegroundSelected = "black";

    private JPanel panelBusqueda;
    private JList<ElementoLista> listaBusqueda;
    /**
     * Holds the total count of mapped text elements while the constructor runs, and is reused by
     * buscar as the number of elements with at least one match.
     */
    private int cantElementos;
    private int cantCoincidencias;
    private JTextField campoBuscar;
    /**
     * Keyed by page index, a dash and the running element count, for example 0-1, 0-2, 1-3;
     * insertion order follows pages and then traversal order, which decides the first hit buscar
     * scrolls to.
     */
    private LinkedHashMap<String,Registro> mapeoElementos;
    private DefaultListModel<ElementoLista> modeloListaElementosEncontrados;
    /**
     * Lets buscar scroll only to the first matching element of a search.
     */
    private boolean primerEncontrado;
    /**
     * Record whose highlight tags currently carry the selected colors, or null; buscar clears it
     * because it rebuilds every text from the original.
     */
    private Registro objetoSelected;
    private JLabel labelCantidadCoincidencias;
    private JLabel labelCantidadElementosEncontrados;

    private class Registro
    {
    	//Esta clase mapea los datos del texto a buscar
    	public JRTemplatePrintText elemento;
    	/**
    	 * Absolute position on the page: the element's own coordinates plus the offsets of every
    	 * enclosing frame.
    	 */
    	public int posX;
    	public int posY;
    	/**
    	 * Full text captured when the map is built; every search starts from it.
    	 */
    	public String valorOriginal;
    	public String uuid;
    	/**
    	 * Zero-based page index; list labels show it plus one.
    	 */
    	public int pagina;
    }

    private class ElementoLista
    {
    	//Esta clase mapea los resultados (o elementos de la lista) con su referencia al elemento
    	public String uuid;
    	public String valor;

    	/**
    	 * The list's default renderer draws this string, so the list shows the shortened text and
    	 * page label built in buscar.
    	 */
    	@Override
    	public String toString()
    	{
    		return valor;
    	}
	}

    public JRViewerConBusqueda(JasperPrint jrPrint)
    {
        super(jrPrint);
        // Sets the zoom to fit the page width before the extra panels are added.
        viewerContext.fitWidth();
        // The list panel must exist before setearEventos attaches its selection listener to
        // listaBusqueda.
        crearPanelListaBusqueda();
        setearEventos();

        //CAMPO DE BUSQUEDA
        campoBuscar = new JTextField(20);
        campoBuscar.setSize(campoBuscar.getWidth(),24);
        campoBuscar.setPreferredSize(new Dimension(campoBuscar.getWidth(),24));
        campoBuscar.setToolTipText("Buscar");

        //BOTON BUSCAR
        JButton botonBuscar = new JButton();
        botonBuscar.setIcon(new ImageIcon(".//iconos//buscar.png"));
        botonBuscar.setSize(23,23);
        botonBuscar.setPreferredSize(new Dimension(23,23));
        botonBuscar.setToolTipText("Buscar");
        botonBuscar.addActionListener(new ActionListener()
		{
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                buscar();
            }
        });

        //PARA TECLAS ENTER Y ESCAPE
        setearKey(campoBuscar,KeyEvent.VK_ENTER,0,"Enter",JComponent.WHEN_IN_FOCUSED_WINDOW,new AbstractAction()
        {
        	private static final long serialVersionUID = 8298464266981902140L;

        	@Override
			public void actionPerformed(ActionEvent evt)
			{
        		// Enter is registered for the whole focused window, so it searches even when focus
        		// is outside the field.
        		buscar();
			}
        });
        setearKey(campoBuscar,KeyEvent.VK_ESCAPE,0,"Escape",JComponent.WHEN_IN_FOCUSED_WINDOW,new AbstractAction()
        {
        	private static final long serialVersionUID = 1L;

        	@Override
			public void actionPerformed(ActionEvent evt)
			{
        		// Clearing the text makes buscar restore every original text and hide the search
        		// panel.
        		campoBuscar.setText("");
        		buscar();
			}
        });

        // Inserts an empty panel, the search field and the button at toolbar positions 3, 4 and 5,
        // ahead of the controls that held those positions.
        tlbToolBar.add(new JPanel(),3);
        tlbToolBar.add(campoBuscar,tlbToolBar,4);
        tlbToolBar.add(botonBuscar,5);   

        //Solo dejo los iconos de PDF mientras que quito el resto
        for (JRSaveContributor sc : tlbToolBar.getSaveContributors())
        {
            // Keeps only contributors whose description, ignoring case, contains pdf or single;
            // all others are removed from the save options.
            if ( ! sc.getDescription().toLowerCase().contains("pdf") && ! sc.getDescription().toLowerCase().contains("single") )
            {
                tlbToolBar.removeSaveContributor(sc);
            }
        }

        //La primera vez se arma el mapeo que sirve para la busqueda
        mapeoElementos = new LinkedHashMap<String,Registro>();
        // The map is built once here; buscar and setPosicionVision only rewrite the texts of these
        // recorded elements.
        cantElementos = 0;
        List<JRPrintPage> paginas =  jrPrint.getPages();
        for (int i=0;i<paginas.size();i++)
        {
        	List<JRPrintElement> elements =  paginas.get(i).getElements();
            // Each page starts at offset 0,0; frames add their own offsets as the walk descends.
            recorreUnaPagina(i,elements,"  ",new Rectangle());
        }
    }

    public JRViewerConBusqueda(String reportFileName, boolean isXML) throws JRException
    {
        super(reportFileName,  isXML);
    }

    private void actualizarCantidades()
    {
    	// Called from the list model listener on every add or removal, so the labels follow the
    	// list as buscar fills it.
    	labelCantidadCoincidencias.setText(cantCoincidencias + " Coincidencia" + (cantCoincidencias==1?"":"s"));
    	int cantElementosEncontrados = modeloListaElementosEncontrados.getSize();
    	labelCantidadElementosEncontrados.setText("En " + cantElementos + " Elemento" + (cantElementosEncontrados==1?"":"s"));
    }

    private void crearPanelListaBusqueda()
    {
        //LISTA DE COINCIDENCIAS
        modeloListaElementosEncontrados = new DefaultListModel<ElementoLista>();
        // Only additions and removals refresh the labels; content changes are ignored.
        modeloListaElementosEncontrados.addListDataListener(new ListDataListener()
        {
			
			public void intervalRemoved(ListDataEvent e)
			{
				actualizarCantidades();
			}
			
			public void intervalAdded(ListDataEvent e)
			{
				actualizarCantidades();
			}
			
			public void contentsChanged(ListDataEvent e)
			{
				
			}
		});
        listaBusqueda = new JList<ElementoLista>(modeloListaElementosEncontrados);
        // Single selection keeps at most one element in the selected colors at a time.
        listaBusqueda.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        
        JScrollPane lista = new JScrollPane(listaBusqueda);

        JPanel panelLabel = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Busqueda:");
        panelLabel.add(label,BorderLayout.WEST);
        
        JPanel panelLabelCantidadCoincidencias = new JPanel(new BorderLayout());
        labelCantidadCoincidencias = new JLabel("0 Coincidencias");
        panelLabelCantidadCoincidencias.add(labelCantidadCoincidencias,BorderLayout.EAST);
        JPanel panelLabelCantidadElementos = new JPanel(new BorderLayout());
        labelCantidadElementosEncontrados= new JLabel("En 0 Elementos");
        Font fuenteLabel = labelCantidadElementosEncontrados.getFont();
        labelCantidadElementosEncontrados.setFont(new Font(fuenteLabel.getName(),Font.ITALIC,fuenteLabel.getSize()-1));
        panelLabelCantidadElementos.add(labelCantidadElementosEncontrados,BorderLayout.EAST);
        JPanel panelLabelEncabezado = new JPanel(new BorderLayout());
        panelLabelEncabezado.add(panelLabel,BorderLayout.NORTH);
        panelLabelEncabezado.add(panelLabelCantidadCoincidencias,BorderLayout.CENTER);
        panelLabelEncabezado.add(panelLabelCantidadElementos,BorderLayout.SOUTH);

        panelBusqueda = new JPanel(new BorderLayout());
        panelBusqueda.add(panelLabelEncabezado,BorderLayout.NORTH);
        panelBusqueda.add(lista,BorderLayout.CENTER);

        panelBusqueda.setPreferredSize(new Dimension(170,100));

        add(panelBusqueda,BorderLayout.WEST);
        // Hidden until the first search; buscar shows it and hides it again when the search text
        // is empty.
        panelBusqueda.setVisible(false);
    }

    private void setearEventos()
    {
        listaBusqueda.addListSelectionListener(new ListSelectionListener()
        {
			public void valueChanged(ListSelectionEvent e)
			{
				// Each selection change, including a deselection that passes null, is forwarded to
				// setPosicionVision.
				setPosicionVision(JRViewerConBusqueda.this.getSelectedObject());
			}
        });
    }
 
    //Posiciona el visor en la página indicada
    public void setPage(int index)
    {
    	viewerContext.setPageIndex(index);
	}

    //Recupera el JRViewerPanel que contiene el panel central (donde se muestra el reporte)
    private JRViewerPanel getJRViewerPanel()
    {
        for (Component comp : this.getComponents())
        {
            // Exact class comparison, so a subclass of JRViewerPanel is not found; null is
            // returned when no direct child matches.
            if (comp.getClass() == JRViewerPanel.class)
            {
                return (JRViewerPanel) comp;
            }
        }
        return null;
    }
    
    //Recupera el JScrollPane que contiene el panel central (donde se muestra el reporte)
    private JScrollPane getJScrollPaneJRViewerPanel()
    {
        for (Object obj : this.getJRViewerPanel().getComponents())
        {
            if (obj.getClass() == JScrollPane.class)
            {
                return (JScrollPane) obj;
            }
        }
        return null;
    }
    
    //Muestra u oculta el panel de busqueda
    private void setVisiblePanelBusqueda(boolean visible)
    {
    	panelBusqueda.setVisible(visible);
    }

    private Object getSelectedObject()
    {
        return listaBusqueda.getSelectedValue();
    }

    //Funcion recursiva que buscar los elementos haciendo un parsing desde el JasperPrint
    
    private int recorreUnaPagina(int pagina,List<JRPrintElement> elements,String separador,Rectangle ubicacion)
    {
        for (int j = 0; j < elements.size(); j++)
        {
        	// Only exact JRTemplatePrintFrame and JRTemplatePrintText classes are handled; other
        	// element types, including subclasses, are skipped.
        	if (elements.get(j).getClass() == JRTemplatePrintFrame.class)
            {
        		// A copy of the parent offset is used so siblings keep the parent's origin; a
        		// frame at 10,20 inside a frame at 3,4 gives its children an offset of 13,24.
        		Rectangle nuevaUbicacion = new Rectangle(ubicacion);
        		nuevaUbicacion.x += ((JRTemplatePrintFrame)elements.get(j)).getX();
        		nuevaUbicacion.y += ((JRTemplatePrintFrame)elements.get(j)).getY();
        		nuevaUbicacion.width = ((JRTemplatePrintFrame)elements.get(j)).getWidth();
        		nuevaUbicacion.height = ((JRTemplatePrintFrame)elements.get(j)).getHeight();
        		recorreUnaPagina(pagina,((JRTemplatePrintFrame)elements.get(j)).getElements(),separador + "  ",nuevaUbicacion);
            }
            else if (elements.get(j).getClass() == JRTemplatePrintText.class)
            {
            	// Texts with a null value are not mapped and so can never be found.
            	if (((JRTemplatePrintText)elements.get(j)).getValue()!=null)
            	{
            		cantElementos++;
                    // The counter is not reset between pages, so ids stay unique across the whole
                    // report.
                    String idElemento = pagina + "-" + cantElementos;
                    JRTemplatePrintText elementoTexto = (JRTemplatePrintText)elements.get(j);
                    Registro registro = new Registro();
                    registro.pagina = pagina;
                    // For example, text at 5,7 inside a frame whose offset is 13,24 is stored at
                    // 18,31.
                    registro.posX = elementoTexto.getX() + ubicacion.x;
                    registro.posY = elementoTexto.getY() + ubicacion.y;
                    registro.elemento = elementoTexto;
                    registro.valorOriginal = elementoTexto.getFullText();
                    registro.uuid =  idElemento;
                    mapeoElementos.put(idElemento, registro);
            	}
            }
        }
        return cantElementos;
    }

    //La funcion buscar itera sobre el mapeo
    private void buscar()
    {
    	setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	primerEncontrado = false;
    	// objetoSelected is cleared before the list is emptied, so any selection callback raised
    	// by clearing has nothing to revert.
    	objetoSelected = null;
    	String stringABuscar = campoBuscar.getText();
    	cantCoincidencias = 0;
    	// Counters are zeroed before clear so any label refresh the clear triggers shows zero.
    	cantElementos = 0;
    	modeloListaElementosEncontrados.clear();
    	this.setVisiblePanelBusqueda(true); //Es para que se vea el panel de busqueda
    	// Pattern.quote makes the input literal, so characters such as a dot or an asterisk match
    	// themselves; matching ignores case, non-ASCII letters included.
    	Pattern patron = Pattern.compile(Pattern.quote(stringABuscar),Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		for(Registro reg : mapeoElementos.values())
		{
			// Matching always runs on valorOriginal, never on the current text, so tags from an
			// earlier search are never matched or nested. An empty search matches nothing, so every
			// text gets its original back.
			Matcher matcher = patron.matcher(reg.valorOriginal);
			if (!stringABuscar.isEmpty() && matcher.find())
			{
				cantElementos++;
				String nuevoString = "";
				int posInicial = 0;
				// For original abcab and search ab this yields tag, ab, close tag, c, tag, ab,
				// close tag, then the empty tail, counting two matches in one element.
				do
				{
					nuevoString += reg.valorOriginal.substring(posInicial, matcher.start());
					nuevoString += "<style backcolor=\"" + colorResaltadoBackground + "\" forecolor=\"" + colorResaltadoForeground + "\">";
					nuevoString += reg.valorOriginal.substring(matcher.start(), matcher.end());
					nuevoString += "</style>";
					posInicial = matcher.end();
					cantCoincidencias++;
				}
				while (matcher.find());
				// regionEnd is the full text length here, so this appends whatever follows the
				// last match.
				nuevoString += reg.valorOriginal.substring(posInicial, matcher.regionEnd());
				ElementoLista elementoLista = new ElementoLista();
				elementoLista.uuid = reg.uuid;
				// Texts over 10 characters are cut to 9 plus two dots; Observaciones on page index
				// 0 is listed as Observaci.. [pag. 1].
				elementoLista.valor = ((reg.valorOriginal.length()<=10?reg.valorOriginal:(reg.valorOriginal.substring(0, 9)+"..")));
				elementoLista.valor += " [pag. "+ (reg.pagina + 1) +"]";
				// cantElementos was already incremented, so the label refresh fired by this add
				// shows the current element count.
				modeloListaElementosEncontrados.addElement(elementoLista);
				JRDesignStyle styleResaltado = new JRDesignStyle();
				styleResaltado.setName("Search");
				styleResaltado.setBackcolor(Color.WHITE);
				styleResaltado.setForecolor(Color.BLACK);
				styleResaltado.setBold(true);
				styleResaltado.setMarkup("html");
				// An element without a template gets an empty one, and a template without a style
				// gets the bold Search style, so there is always a style whose markup can be set.
				if (reg.elemento.getTemplate()==null)
				{
					reg.elemento.setTemplate(new JRTemplateText(null,null));
				}
				if (reg.elemento.getTemplate().getStyle()==null)
				{
					reg.elemento.getTemplate().setStyle(styleResaltado);	
				}
				// html markup is forced on whichever style the element ends up with, including one
				// it already had.
				reg.elemento.getTemplate().getStyle().setMarkup("html");
				reg.elemento.setText(nuevoString);
				//Nos posicionamos en el primero encontrado
	    		if (! primerEncontrado)
	    		{
	    			// Only the first match in map order, the earliest page and traversal position,
	    			// moves the view; the stored report coordinates are passed to the viewport
	    			// without scaling.
	    			this.setPage(reg.pagina);
	    			this.getJScrollPaneJRViewerPanel().getViewport().setViewPosition(new Point(reg.posX,reg.posY));
	    		}
	    		primerEncontrado = true;
			}
			else
			{
				//Si no coincide no se resalta
				reg.elemento.setText(reg.valorOriginal);
			}
		}

		//Si se salio por el ESCAPE, cierro el panel de busqueda
		if (stringABuscar.equals(""))
		{
			this.setVisiblePanelBusqueda(false); //Aqui ya no se ve el panel de busqueda
		}

		// Repaint shows the rewritten texts; the wait cursor set at the start is then restored.
		this.repaint();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    //El método posicionar se activa por selección sobre la lista de búsqueda
    //Es una setter de la posicion en pantalla, y hay que resaltar el texto que coincide
    private void setPosicionVision(Object seleccionado)
    {
    	// Reverts the previous selection by swapping its selected-color tags back to the normal
    	// pair; this relies on the tags buscar wrote matching these strings exactly.
    	if (objetoSelected != null)
    	{
	    	objetoSelected.elemento.setText(
	    		objetoSelected.elemento.getFullText().replace (
	    			"<style backcolor=\"" + colorResaltadoBackgroundSelected + "\" forecolor=\"" + colorResaltadoForegroundSelected + "\">" 
	    				, "<style backcolor=\"" + colorResaltadoBackground + "\" forecolor=\"" + colorResaltadoForeground + "\">"
	    		)
	    	);
	        objetoSelected = null;   		 
    	}
    	if (seleccionado != null)
    	{
    		JScrollPane scrollPane = this.getJScrollPaneJRViewerPanel();
    		// The list entry's uuid is the map key, so the record is looked up directly.
    		Registro reg = mapeoElementos.get(((ElementoLista) seleccionado).uuid);
	        objetoSelected = reg;
	        // Every match in the chosen element switches to the selected colors, not only one
	        // occurrence.
	        reg.elemento.setText(
	            	objetoSelected.elemento.getFullText().replace (
	            			"<style backcolor=\"" + colorResaltadoBackground + "\" forecolor=\"" + colorResaltadoForeground + "\">" 
	                			, "<style backcolor=\"" + colorResaltadoBackgroundSelected + "\" forecolor=\"" + colorResaltadoForegroundSelected + "\">"
	        		)
	            );
	        // The page is changed only when the record lies on another page.
	        if (reg.pagina != viewerContext.getPageIndex())
	        {
				this.setPage(reg.pagina);
			}
			// Ratios convert report units to view pixels; a view 1190 pixels wide over a 595-unit
			// page gives 2, so an element at x 100 and 50 wide is centered at 250 plus the view's
			// own x.
			float relacionDeAspectoHeight = (float)scrollPane.getViewport().getView().getHeight() / (float)(viewerContext.getJasperPrint().getPageHeight());
			float relacionDeAspectoWidth = (float)scrollPane.getViewport().getView().getWidth() / (float)(viewerContext.getJasperPrint().getPageWidth());
			int x = (int)((reg.posX + reg.elemento.getWidth()/2.0F) * (relacionDeAspectoWidth)) + scrollPane.getViewport().getView().getX();
			int y = (int)((reg.posY + reg.elemento.getHeight()/2.0F) * (relacionDeAspectoHeight)) + scrollPane.getViewport().getView().getY();
			// A 1 by 1 rectangle at the element's center is scrolled into view, leaving the
			// viewport to decide how far to move.
			scrollPane.getViewport().scrollRectToVisible(new Rectangle(x,y,1,1));
    	}
        this.repaint();
    }

    public static void setearKey(JComponent component,int key,int modifiers,String keyName,int condition,AbstractAction action)
    {
        // The key stroke maps to keyName in the input map for the given condition, and keyName
        // maps to the action; reusing a name on the same component replaces the earlier action.
        InputMap iMap = component.getInputMap(condition);
        ActionMap aMap = component.getActionMap();
        iMap.put(KeyStroke.getKeyStroke(key, modifiers), keyName);
        aMap.put(keyName, action);
	}
}
