/*
 * Builds a DynamicReports/JasperReports report from a JRDataSource and a JSON configuration map,
 * then shows it in a Swing dialog or writes it to a PDF file. The constructor first copies the
 * configuration into fields; setConfiguracion turns the name arrays into column, group and sort
 * builders. If a data source was given, it then creates the builder and calls build. build either
 * applies a design file or assembles the template, header, footer, columns, groups and sorting,
 * sets the parameters, and fills a JasperPrint that is wrapped in the viewer used by show.
 * ConsultaDatasourceJSONArray is a data source that walks a JSON array whose rows are maps.
 */
package reportes;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.swing.JDialog;

import jq.client.funciones.Data;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.group.GroupBuilder;
import net.sf.dynamicreports.report.constant.HorizontalAlignment;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRProperties;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ReporteGenerico {
    private JasperReportBuilder reporte;
    private JRViewerConBusqueda jrv;

    /**
     * Evaluates to true for every value of encabezado except -1, reading the enclosing instance's
     * field at evaluation time.
     */
    private class CondicionalHeader extends AbstractSimpleExpression<Boolean> {

        private static final long serialVersionUID = -1216933758770098398L;

        @Override
        public Boolean evaluate(ReportParameters reportParameters) {
            if (encabezado != -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * header draws the logo, date and title only when this is 1; any other value gives a blank
     * header band of the same size.
     */
    private int encabezado = 1;
    /**
     * footer adds content only when this is 1; any other value leaves the footer band blank.
     */
    private int pieDePagina = 1;
    /**
     * No method in this class changes this, so the header shows the date whenever it is drawn.
     */
    private boolean mostrarFecha = true;
    private boolean mostrarHojaNumero = false;
    /**
     * columnas, grupos and sortBy stay null until their configuration key is present, and build
     * skips any that are null.
     */
    private ColumnBuilder<?, ?>[] columnas;
    private GroupBuilder<?>[] grupos;
    private ColumnBuilder<?, ?>[] sortBy;
    private JSONObject parametros;
    private String titulo;
    /**
     * When set, build uses this file as the whole design and ignores the generated layout.
     */
    private File template;

    public ReporteGenerico(JRDataSource dataSource, JSONObject configuracion) {
        // Lets rendering go on when a font the report names is not installed, instead of failing.
        JRProperties.setProperty("net.sf.jasperreports.awt.ignore.missing.font", true);
        System.gc();
        // Must run before build, because build reads the fields this fills.
        setConfiguracion(configuracion);
        // With a null data source nothing is built, so reporte and jrv stay null.
        if (dataSource != null) {
            reporte = report();
            reporte.setDataSource(dataSource);
            build();
        }
    }

    public static class ConsultaDatasourceJSONArray implements JRDataSource {
        private JSONArray lista = new JSONArray();
        /**
         * Starts at -1 so that the first call to next moves to row 0.
         */
        private int indiceParticipanteActual = -1;

        @SuppressWarnings("unchecked")
        @Override
        public Object getFieldValue(JRField jrf) throws JRException {
            // Each row is read as a Map keyed by field name, as addParticipante takes it; a field
            // the row lacks yields null.
            return ((Map<?, ?>) lista.get(indiceParticipanteActual))
                    .get(jrf.getName());
        }

        @Override
        public boolean next() throws JRException {
            // Pre-increment, so with two rows next returns true at index 0 and 1 and false at 2;
            // further calls keep raising the index.
            if (++indiceParticipanteActual < lista.size()) {
                return true;
            }
            return false;
        }

        public void addParticipante(Map<String, Object> objeto) {
            lista.add(objeto);
        }

        /**
         * Replaces the list but leaves the cursor where it is.
         */
        public void setParticipantes(JSONArray tabla) {
            lista = tabla;
        }

    }

    /**
     * A null configuration or a missing key falls back to: no template, title "Reporte", header
     * and footer 1, and no page numbers. Values are cast directly, so they must already be a File,
     * String, Integer, Boolean, String[], Integer[] or Class[]; any other type throws
     * ClassCastException.
     */
    public void setConfiguracion(JSONObject configuracion) {
        template = configuracion != null && configuracion.get("template") != null ? (File) configuracion.get("template") : null;
        titulo = ((configuracion != null) && (configuracion.get("titulo") != null)) ? (String) configuracion.get("titulo") : "Reporte";
        encabezado = configuracion != null && configuracion.get("encabezado") != null ? (int) configuracion.get("encabezado") : 1;
        pieDePagina = configuracion != null && configuracion.get("pieDePagina") != null ? (int) configuracion.get("pieDePagina") : 1;
        mostrarHojaNumero = configuracion != null && configuracion.get("numeroHoja") != null ? (boolean) configuracion.get("numeroHoja") : false;
        parametros = configuracion != null && configuracion.get("parametros") != null ?
                (JSONObject) configuracion.get("parametros") : null;
        // The four arrays are parallel and indexed by the position in columnas.
        setColumns(
                configuracion != null && configuracion.get("columnas") != null ?
                        (String[]) configuracion.get("columnas") : null,
                configuracion != null && configuracion.get("columnasnombresAMostrar") != null ?
                        (String[]) configuracion.get("columnasnombresAMostrar") : null,
                configuracion != null && configuracion.get("columnastamanios") != null ?
                        (Integer[]) configuracion.get("columnastamanios") : null,
                configuracion != null && configuracion.get("columnastipos") != null ?
                        (Class[]) configuracion.get("columnastipos") : null
        );
        // A missing key leaves any groups or sort columns from an earlier call in place, because
        // setGrupos and setSortBy return without clearing.
        setGrupos(configuracion != null && configuracion.get("grupos") != null ?
                (String[]) configuracion.get("grupos") : null);
        setSortBy(configuracion != null && configuracion.get("ordenar") != null ?
                (String[]) configuracion.get("ordenar") : null);
    }

    /**
     * Double gets a currency pattern with two decimals (1234.5 shows as $1,234.50), and Date gets
     * day/month/year. Every other type gets an empty pattern.
     */
    private String getPattern(Class<?> clase) {
        String result = "";
        if (clase == Double.class) {
            result = "$#,###,##0.00";
        } else if (clase == Date.class) {
            result = "dd/MM/yyyy";
        }
        return result;
    }

    private HorizontalAlignment getHorizontalAlignment(Class<?> clase) {
        HorizontalAlignment alignment = HorizontalAlignment.LEFT;
        // The classes are compared exactly, so Integer or Long columns stay left aligned.
        if (clase == Number.class || clase == Double.class) {
            alignment = HorizontalAlignment.RIGHT;
        }
        return alignment;
    }

    /**
     * Each column reads the field nombresBase[i] and is titled with nombresAMostrar[i] when that
     * array is given. Any given array must be at least as long as nombresBase. An empty tipos or
     * tamanios array counts as absent, and types then default to Object.
     */
    public void setColumns(String[] nombresBase, String[] nombresAMostrar, Integer[] tamanios, Class<?>[] tipos) {
        if (nombresBase == null) {
            return;
        }
        columnas = new ColumnBuilder[nombresBase.length];
        for (int i = 0; i < nombresBase.length; i++) {
            Class<?> tipo = tipos != null && tipos.length > 0 ? tipos[i] : Object.class;
            if (tamanios != null && tamanios.length > 0) {
                columnas[i] = col.column(
                                nombresAMostrar != null ? nombresAMostrar[i] : nombresBase[i],
                                nombresBase[i],
                                tipo
                        ).setWidth(tamanios[i]).setPattern(getPattern(tipo)).setHorizontalAlignment(getHorizontalAlignment(tipo));
            } else {//no width
                columnas[i] = col.column(
                                nombresAMostrar != null ? nombresAMostrar[i] : nombresBase[i],
                                nombresBase[i],
                                tipo
                        ).setPattern(getPattern(tipo)).setHorizontalAlignment(getHorizontalAlignment(tipo));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void setGrupos(String[] nombreGrupos) {
        if (nombreGrupos == null) {
            return;
        }
        grupos = new GroupBuilder[nombreGrupos.length];
        for (int i = 0; i < nombreGrupos.length; i++) {
            // Each group uses the same name as its field and its title, with Object as the value
            // type.
            grupos[i] = grp.group(nombreGrupos[i], nombreGrupos[i], Object.class);
        }
    }

    private void setSortBy(String[] nombreSortBy) {
        if (nombreSortBy == null) {
            return;
        }
        // Created as TextColumnBuilder so that the cast in build holds. These columns are used
        // only for sorting and are never added to the visible columns.
        sortBy = new TextColumnBuilder[nombreSortBy.length];
        for (int i = 0; i < nombreSortBy.length; i++) {
            sortBy[i] = col.column(nombreSortBy[i], nombreSortBy[i], Object.class);
        }
    }

    private void build() {
        try {

            // A design file takes the place of the whole generated layout: the header, footer,
            // columns, groups and sorting are all skipped.
            if (template != null) {
                reporte.setTemplateDesign(template);
            } else {
                reporte.setTemplate(template());
                reporte.highlightDetailEvenRows();
                reporte.pageHeader(header());
                reporte.pageFooter(footer());
                if (columnas != null) {
                    reporte.columns(columnas);
                }
                if (grupos != null) {
                    reporte.groupBy(grupos);
                }
                if (sortBy != null) {
                    reporte.sortBy((TextColumnBuilder<?>[]) sortBy);
                }
            }
        } catch (DRException ex) {
            // The error is only printed, so the parameters are still set and the fill is still
            // attempted.
            ex.printStackTrace();
        }
        // parametros is null when the configuration had no "parametros" key.
        reporte.setParameters(parametros);
        try {
            // If filling fails, jrv stays null and show then does nothing.
            JasperPrint imprimir = reporte.toJasperPrint();
            jrv = new JRViewerConBusqueda(imprimir);
        } catch (DRException ex) {
            ex.printStackTrace();
        }
    }

    public void show(Window ventanaOrigen) {
        // Without a filled report there is nothing to show.
        if (jrv == null)
            return;
        // Application-modal, so setVisible blocks the caller until the viewer is closed.
        JDialog viewer = new JDialog(ventanaOrigen, "Vista previa del reporte", Dialog.ModalityType.APPLICATION_MODAL);
        viewer.setSize(900, 600);
        viewer.setLocationRelativeTo(ventanaOrigen);
        viewer.getContentPane().add(jrv);
        viewer.setVisible(true);
    }

    public File toPdf() {
        try {
            // The file goes in the working directory and is named temp followed by the current
            // time in milliseconds.
            File yourFile = new File(new StringBuilder("./temp").append(String.valueOf(new Date().getTime())).append(".pdf").toString());
            if (!yourFile.exists()) {
                yourFile.createNewFile();
            }

            // The stream opens with append set to false, so it overwrites the file, and
            // try-with-resources closes it even if writing fails. Any failure makes the method
            // return null.
            try (FileOutputStream oFile = new FileOutputStream(yourFile, false)) {
                reporte.toPdf(oFile);
                oFile.flush();
            }
            return yourFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (DRException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void showDesign(Window ventanaOrigen) {
        // Opens an empty modeless dialog centered on the screen rather than on the owner window.
        JDialog viewer = new JDialog(ventanaOrigen, "Vista previa del reporte", Dialog.ModalityType.MODELESS);
        viewer.setSize(900, 600);
        viewer.setLocationRelativeTo(null);
        viewer.setVisible(true);
    }

    public ComponentBuilder<?, ?> header() {
        DynamicReports.hyperLink(Data.empresaWeb);
        HorizontalListBuilder headerComponent;
        if (encabezado == 1) {
            // The 100x83 logo matches the band's fixed height of 83. The date and time are
            // formatted when the header is built, not when each page prints.
            headerComponent = cmp.horizontalList(
                    cmp.image("imagenes/logo.jpg").setFixedDimension(100, 83),
                    cmp.verticalList(
                            cmp.horizontalList(
                                    cmp.horizontalList(
                                            mostrarFecha ?
                                                    cmp.text(
                                                            new SimpleDateFormat("dd/MM/yyyy' - 'HH:mm:ss").format(
                                                                    Calendar.getInstance().getTime()))
                                                            .setHorizontalAlignment(HorizontalAlignment.RIGHT) :
                                                    cmp.text("")
                                    ).setWidth(300)
                            )
                            ,
                            cmp.verticalList(cmp.text(titulo))
                    )

            );
        } else {
            headerComponent = cmp.horizontalList(
                    cmp.text("")
            );
        }

        // Both bands are fixed at 575 wide, so the header keeps its size whichever branch ran.
        headerComponent.setFixedWidth(575);
        headerComponent.setFixedHeight(83);
        return headerComponent;
    }

    private ComponentBuilder<?, ?> footer() {
        HorizontalListBuilder footerComponent;
        if (pieDePagina == 1) {
            footerComponent = cmp.horizontalList(
                    mostrarHojaNumero ?
                            cmp.pageXofY().setHorizontalAlignment(HorizontalAlignment.CENTER).setFormatExpression("Hoja: {0} de {1}") :
                            cmp.text("")
            );
        } else {
            footerComponent = cmp.horizontalList(
                    cmp.text("")
            );
        }

        footerComponent.setFixedWidth(575);
        footerComponent.setFixedHeight(20);
        return footerComponent;
    }

}
