/*
 * Loads one route's stops, or for type 5 its destinations, from HabanaTransDB on a background
 * thread, then on the UI thread draws the route's polylines and a tappable marker per point on a
 * mapsforge MapView. doInBackground fills the lists. onPostExecute stores the screen's views in
 * TrayectoTotalMap's static fields, adds lines before markers, sets titles and wires the prev/next
 * buttons. Those buttons move currentPosition by one and call showStop or showDestino, which add a
 * highlight marker, move the map and fill the detail panel. The static database and mapView fields
 * are shared by every method here; database is only set once doInBackground has run.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoParada;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Destino;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;

/**
 * AsyncTask with no input and no progress values; its Boolean result is always true and
 * onPostExecute does not read it.
 */
public class TrayectoTotalMapaHilo extends AsyncTask<Void, Void, Boolean> {

    private AppCompatActivity activity;
    /**
     * Route id passed to every database query and to each Linea call.
     */
    private long recorridototalId;
    /**
     * Selects which list is loaded and how the map is drawn; only 1, 2, 3, 5 and 6 are handled,
     * and any other value loads and draws nothing.
     */
    private int tipo_recorrido;
    /**
     * Static and assigned in doInBackground; onPostExecute, the button listeners and Linea all
     * read it afterwards.
     */
    public static HabanaTransDB database;
    /**
     * Stop list for types 1, 2, 3 and 6; showStop indexes it with currentPosition.
     */
    private ArrayList<Parada> recorridototalStops;
    /**
     * Filled only for type 5; showDestino indexes it with currentPosition.
     */
    private ArrayList<Destino> destinosboteros;
    private Recorrido recorrido;
    /**
     * Index into whichever list is in use, shared by the prev/next listeners and the show methods;
     * it starts at the constructor's curPos.
     */
    private int currentPosition = 0;
    /**
     * Static, so each new task replaces the map view used by all code here, including Linea.
     */
    public static MapView mapView;


    /**
     * Stores the inputs only; nothing is loaded until the task is executed, and curPos must be a
     * valid index into the list that will be loaded.
     */
    TrayectoTotalMapaHilo(MapView mapView, AppCompatActivity activity, long recorridototalId, int tipo_recorrido, int curPos) {
        this.activity = activity;
        this.recorridototalId = recorridototalId;
        this.tipo_recorrido = tipo_recorrido;
        TrayectoTotalMapaHilo.mapView = mapView;
        currentPosition = curPos;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Assigned here, before any later method reads it; AsyncTask runs doInBackground before
        // onPostExecute, so that order holds.
        database = HabanaTransDB.getInstance(activity);
        recorrido = database.getRecorrido(recorridototalId);

        // For an unhandled type both lists stay null and recorrido is the only data loaded.
        switch (tipo_recorrido) {
            case 1:
                recorridototalStops = database.getParadasForRecorridoTotal(recorridototalId);
                break;
            case 2:
                recorridototalStops = database.getParadasForRecorridoIda(recorridototalId);
                break;
            case 3:
                recorridototalStops = database.getParadasForRecorridoRegreso(recorridototalId);
                break;
            case 5:
                destinosboteros = database.getDestinosForBotero(recorridototalId);
                break;
            case 6:
                recorridototalStops = database.getParadasForRecorridoHabanaBusTur(recorridototalId);
                break;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The progress view is hidden first, before the map is built.
        showProgress(false);

        // Each view is stored in TrayectoTotalMap's static fields; showStop, showDestino and the
        // listeners read them from there, so this must happen before the switch below.
        TrayectoTotalMap.prevButton = (AppCompatImageButton) activity.findViewById(R.id.prevStop);
        TrayectoTotalMap.nextButton = (AppCompatImageButton) activity.findViewById(R.id.nextStop);
        TrayectoTotalMap.detalles = (AppCompatTextView) activity.findViewById(R.id.detalles);
        TrayectoTotalMap.descripcion = (AppCompatTextView) activity.findViewById(R.id.descripcion);
        Utils utils = new Utils(activity);

        // One bitmap, coloured by the route's terminal through Utils.ColoresParadas, is shared by
        // every stop marker added in this run.
        final Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(utils.ColoresParadas(recorrido.getTerminal()));
        // mapsforge bitmaps are reference counted; one extra reference is taken on the bitmap that
        // every marker below shares.
        bitmap.incrementRefCount();

        switch (tipo_recorrido) {
            case 1:
                // Lines are added before markers because mapsforge draws layers in the order
                // added, so markers end up above the lines. The return line is only tried when the
                // route has a line at all.
                if (database.TieneLinea(recorridototalId)) {
                    Linea(recorridototalId, 2);//ida
                    if (database.TieneLineaRegreso(recorridototalId)) {
                        Linea(recorridototalId, 3);//regreso
                    }
                }

                for (final Parada p : recorridototalStops) {
                    LatLong latLong = new LatLong(p.getLatitud(), p.getLongitud());
                    // The vertical offset of minus half the bitmap height moves the image up so
                    // its lower edge sits on the stop: for a 48 px bitmap the centre is drawn 24
                    // px above the point.
                    Marker marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
                        @Override
                        public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                            // contains tests whether the tap fell inside this marker's image;
                            // returning false lets the tap go on to the other layers.
                            if (contains(viewPosition, tapPoint)) {
                                // The dialog shows the stop's name, address and routes.
                                DialogoParada stopDialog = new DialogoParada(p.getNombre(), p.getDireccion(), p.getRutas(), 1, activity);
                                stopDialog.show(activity.getSupportFragmentManager(), "");
                                return true;
                            } else return false;
                        }
                    };
                    mapView.getLayerManager().getLayers().add(marker);
                }

                // The light typeface span covers the whole title, from 0 to its length.
                SpannableString spannableStringnombre = new SpannableString(recorrido.getNombre());
                spannableStringnombre.setSpan(new MyTypeface(activity, activity.getString(R.string.roboto_light)), 0, spannableStringnombre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                activity.getSupportActionBar().setTitle(spannableStringnombre);
                TrayectoTotalMap.descripcion.setText(recorrido.getOrigen() + " - " + recorrido.getDestino());
                TrayectoTotalMap.descripcion.setTypeface(TrayectoTotalMap.roboto_light);

                // Each press changes the index by one before redrawing; showStop hides this button
                // at index 0, which keeps the index from going below zero.
                TrayectoTotalMap.prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition--;
                        showStop(currentPosition, false);
                    }
                });

                // showStop hides this button on the last stop, which keeps the index below the
                // list size.
                TrayectoTotalMap.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition++;
                        showStop(currentPosition, false);
                    }
                });

                // The first call passes true so the map zooms and centres without animation and no
                // earlier highlight is removed.
                showStop(currentPosition, true);
                break;

            // Outbound view: the description reads origin then destination, and only the line of
            // type 2 is drawn.
            case 2:
                TrayectoTotalMap.descripcion.setText(recorrido.getOrigen() + " - " + recorrido.getDestino());
                TrayectoTotalMap.descripcion.setTypeface(TrayectoTotalMap.roboto_light);
                if (database.TieneLinea(recorridototalId)) {
                    Linea(recorridototalId, tipo_recorrido);
                }

                // The stop list is read again here on the UI thread and replaces the list loaded
                // in doInBackground.
                recorridototalStops = database.getParadasForRecorridoIda(recorridototalId);
                for (final Parada p : recorridototalStops) {
                    LatLong latLong = new LatLong(p.getLatitud(), p.getLongitud());
                    Marker marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
                        @Override
                        public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                            if (contains(viewPosition, tapPoint)) {
                                DialogoParada stopDialog = new DialogoParada(p.getNombre(), p.getDireccion(), p.getRutas(), 1,activity);
                                stopDialog.show(activity.getSupportFragmentManager(), "");
                                return true;
                            } else return false;
                        }
                    };
                    mapView.getLayerManager().getLayers().add(marker);
                }

                SpannableString spannableStringida =  new SpannableString(activity.getResources().getString(R.string.IDA_R) + " " + recorrido.getNombre());
                spannableStringida.setSpan(new MyTypeface(activity, activity.getString(R.string.roboto_light)), 0, spannableStringida.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                activity.getSupportActionBar().setTitle(spannableStringida);

                TrayectoTotalMap.prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition--;
                        showStop(currentPosition, false);
                    }
                });

                TrayectoTotalMap.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition++;
                        showStop(currentPosition, false);
                    }
                });

                showStop(currentPosition, true);
                break;

            case 3:
                // Return view: the description is reversed, destination then origin.
                TrayectoTotalMap.descripcion.setText(recorrido.getDestino() + " - " + recorrido.getOrigen());
                TrayectoTotalMap.descripcion.setTypeface(TrayectoTotalMap.roboto_light);
                if (database.TieneLinea(recorridototalId)) {
                    Linea(recorridototalId, tipo_recorrido);
                }
                // As in case 2, the list loaded in the background is replaced by a fresh read.
                recorridototalStops = database.getParadasForRecorridoRegreso(recorridototalId);
                for (final Parada p : recorridototalStops) {
                    LatLong latLong = new LatLong(p.getLatitud(), p.getLongitud());
                    Marker marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
                        @Override
                        public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                            if (contains(viewPosition, tapPoint)) {
                                DialogoParada stopDialog = new DialogoParada(p.getNombre(), p.getDireccion(), p.getRutas(), 1,activity);
                                stopDialog.show(activity.getSupportFragmentManager(), "");
                                return true;
                            } else return false;
                        }
                    };
                    mapView.getLayerManager().getLayers().add(marker);
                }

                SpannableString spannableStringregreso =  new SpannableString(activity.getResources().getString(R.string.REGRESO_R) + " "+ recorrido.getNombre());
                spannableStringregreso.setSpan(new MyTypeface(activity, activity.getString(R.string.roboto_light)), 0, spannableStringregreso.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                activity.getSupportActionBar().setTitle(spannableStringregreso);

                TrayectoTotalMap.prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition--;
                        showStop(currentPosition, false);
                    }
                });

                TrayectoTotalMap.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition++;
                        showStop(currentPosition, false);
                    }
                });

                showStop(currentPosition, true);
                break;

            // No title is set here because showDestino sets it on every call.
            case 5:
                TrayectoTotalMap.descripcion.setText(recorrido.getOrigen() + " - " + recorrido.getDestino());
                TrayectoTotalMap.descripcion.setTypeface(TrayectoTotalMap.roboto_light);
                if (database.TieneLinea(recorridototalId)) {
                    Linea (recorridototalId, tipo_recorrido);
                }
                destinosboteros = database.getDestinosForBotero(recorridototalId);

                // Each destination gets a marker; a tap opens the dialog built by
                // alertDialogboteros instead of DialogoParada.
                for (final Destino destino : destinosboteros) {
                    LatLong latLong = new LatLong(destino.getLatitud(), destino.getLongitud());

                    Marker marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
                        @Override
                        public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                            if (contains(viewPosition, tapPoint)) {
                                alertDialogboteros(destino).show();
                                return true;
                            } else return false;
                        }
                    };
                    mapView.getLayerManager().getLayers().add(marker);
                }

                // These listeners step through destinosboteros with showDestino; it hides each
                // button at its end of the list.
                TrayectoTotalMap.prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition--;
                        showDestino(currentPosition, false);
                    }
                });

                TrayectoTotalMap.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition++;
                        showDestino(currentPosition, false);
                    }
                });

                showDestino(currentPosition, true);
                break;

            // The type 6 line is drawn first and, when TieneLineaRegreso is true, the type 2 line
            // is added after it.
            case 6:
                if (database.TieneLinea(recorridototalId)) {
                    Linea(recorridototalId, tipo_recorrido);
                    if (database.TieneLineaRegreso(recorridototalId)) {
                        Linea(recorridototalId, 2);
                    }
                }

                for (final Parada p : recorridototalStops) {
                    LatLong latLong = new LatLong(p.getLatitud(), p.getLongitud());
                    Marker marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
                        @Override
                        public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                            if (contains(viewPosition, tapPoint)) {
                                DialogoParada stopDialog = new DialogoParada(p.getNombre(), p.getDireccion(), p.getRutas(), 1,activity);
                                stopDialog.show(activity.getSupportFragmentManager(), "");
                                return true;
                            } else return false;
                        }
                    };
                    mapView.getLayerManager().getLayers().add(marker);
                }

                // The Completo string is joined to the name with no separator added here, unlike
                // the IDA_R and REGRESO_R titles, which insert a space.
                SpannableString spannableStringrecorridocompleto =  new SpannableString(activity.getString(R.string.Completo) + recorrido.getNombre());
                spannableStringrecorridocompleto.setSpan(new MyTypeface(activity, activity.getString(R.string.roboto_light)), 0, spannableStringrecorridocompleto.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                activity.getSupportActionBar().setTitle(spannableStringrecorridocompleto);
                TrayectoTotalMap.descripcion.setText(recorrido.getOrigen() + " - " + recorrido.getDestino());
                TrayectoTotalMap.descripcion.setTypeface(TrayectoTotalMap.roboto_light);

                TrayectoTotalMap.prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition--;
                        showStop(currentPosition, false);
                    }
                });

                TrayectoTotalMap.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPosition++;
                        showStop(currentPosition, false);
                    }
                });

                showStop(currentPosition, true);
                break;
        }
    }

    /**
     * When the task is cancelled onPostExecute does not run, so only the progress view is hidden
     * and nothing is drawn.
     */
    @Override
    protected void onCancelled() {
        showProgress(false);
    }

    /**
     * Only ever called with false in this class.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On API 13 and newer the view fades over the system's short animation time. Visibility is
        // set both at the start and again when the fade ends, so the final state holds once the
        // alpha change is done; older versions just toggle visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
            TrayectoTotalMap.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            TrayectoTotalMap.mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    TrayectoTotalMap.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            TrayectoTotalMap.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the stored line text for a route and type and adds one polyline layer for each
     * parenthesised run of coordinates in it.
     */
    public void Linea(long id_recorrido, int type_recorrido) {
        LayerManager layerManager = mapView.getLayerManager();
        Layers layers = layerManager.getLayers();
        String linestrings;
        linestrings = database.getRecorridoLineString(id_recorrido, type_recorrido);
        // A single LINESTRING(...) keeps its parentheses as its one part, plus one more ")" for the
        // cut below; what is left of a MULTILINESTRING( no longer starts with it.
        linestrings = linestrings.replace("MULTILINESTRING(", "");
        if (linestrings.startsWith("LINESTRING(")) linestrings = linestrings.replace("LINESTRING(", "(") + ")";
        // Example: "MULTILINESTRING((1 2,3 4),(5 6,7 8))" becomes "(1 2,3 4),(5 6,7 8))" and then
        // "(1 2,3 4),(5 6,7 8)"; "LINESTRING(1 2,3 4)" becomes "(1 2,3 4))" and then "(1 2,3 4)".
        linestrings = linestrings.substring(0, linestrings.length() - 1);
        // The lazy .*? stops at the first ")" after each "(", so "(1 2,3 4),(5 6,7 8)" yields two
        // matches.
        String regex = "\\((.*?)\\)";
        Pattern pattLines = Pattern.compile(regex);
        Matcher matcher = pattLines.matcher(linestrings);
        Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
        Preferencias preferencias = new Preferencias(activity);
        int colorlinea;
        // The line is white when getModoMapa is false and black when it is true.
        if (!preferencias.getModoMapa()) {
            colorlinea = AndroidGraphicFactory.INSTANCE.createColor(Color.WHITE);
        } else {
            colorlinea = AndroidGraphicFactory.INSTANCE.createColor(Color.BLACK);
        }
        paintStroke.setColor(colorlinea);

        // Stroke width is 8 on Lollipop and newer, 6 on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paintStroke.setStrokeWidth(8);
        } else {
            paintStroke.setStrokeWidth(6);
        }
        paintStroke.setStyle(Style.STROKE);
        while (matcher.find()) {
            String match = matcher.group();
            // The brackets are cut off and the rest is split on commas, so "(1 2,3 4)" gives "1 2"
            // and "3 4".
            String[] points = match.substring(1, match.length() - 1).split(",");
            Polyline line = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
            List<LatLong> geoPoints = line.getLatLongs();
            for (String coord : points) {
                // Each pair must be "longitude latitude" split by a single space, with no space
                // after the comma; a leading space would leave latlong[0] empty and parseDouble
                // would throw NumberFormatException.
                String[] latlong = coord.split(" ");
                double Lon = Double.parseDouble(latlong[0]);
                double Lat = Double.parseDouble(latlong[1]);
                // The order is swapped for LatLong, which takes latitude first: "1 2" becomes
                // LatLong(2, 1).
                geoPoints.add(new LatLong(Lat, Lon));
            }
            // Each match becomes a separate layer, so disconnected parts of a multi-line are never
            // joined by a stroke.
            layers.add(line);
        }


    }

    /**
     * Builds a cancelable dialog titled with the destination's name. The message is the DIRECCION
     * text followed directly by the address, then a line break and the description; the single
     * Cerrar button cancels it.
     */
    private AlertDialog alertDialogboteros(final Destino destino) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(destino.getNombre());
        builder.setMessage(activity.getResources().getString(R.string.DIRECCION) + destino.getDireccion() + "\n" + destino.getDescripcion());
        builder.setCancelable(true);
        builder.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        return builder.create();
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showStop(int position, boolean animation) {
        AssetManager mngr = activity.getAssets();
        Typeface font = Typeface.createFromAsset(mngr, activity.getString(R.string.roboto_condensed_light));
        String stopDetail = "";
        // recorridototalStops must be non-null here, which holds only for types 1, 2, 3 and 6.
        Parada stop = recorridototalStops.get(position);
        LatLong latLong = new LatLong(stop.getLatitud(), stop.getLongitud());
        Drawable drawable_rojo = activity.getResources().getDrawable(R.drawable.ic_bus_moverse);
        assert drawable_rojo != null;
        final Bitmap bitmap_parada = AndroidGraphicFactory.convertToBitmap(drawable_rojo);
        // A new highlight bitmap is built on each call. The extra reference is given back, with
        // the marker's own, when the next call replaces this marker.
        bitmap_parada.incrementRefCount();
        // Each route name is prefixed with a space, so routes "A" and "B" give " A B".
        String rutasall = "";
        for (Recorrido rutas : stop.getRutas()) {
            rutasall += " " + rutas.getNombre();
        }
        // With no routes the third line of the details stays empty.
        if (!rutasall.contentEquals(""))
            stopDetail += rutasall;

        // This marker has no onTap override, so it only marks the current stop.
        Marker marker = new Marker(latLong, bitmap_parada, 0, -bitmap_parada.getHeight() / 2);
        Layers layers = mapView.getLayerManager().getLayers();
        // Utils.quitarMarcadorResaltado is only called on steps after the first, and it runs
        // before the new highlight is added.
        if (!animation)
            Utils.quitarMarcadorResaltado(layers);
        layers.add(marker);
        if (animation) {
            // The first display jumps to zoom level 15 and centres on the stop; later steps keep
            // the zoom and animate the pan.
            mapView.getModel().mapViewPosition.setZoomLevel((byte) 15);
            mapView.getModel().mapViewPosition.setCenter(latLong);
        }
        else {
            mapView.getModel().mapViewPosition.animateTo(latLong);
        }
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TrayectoTotalMap.prevButton.setImageResource(R.drawable.ic_prev);
        TrayectoTotalMap.nextButton.setImageResource(R.drawable.ic_next_to);
        // With 5 stops, index 0 shows only next, index 4 shows only prev, and a single stop hides
        // both buttons.
        TrayectoTotalMap.prevButton.setVisibility(position>0? View.VISIBLE : View.GONE);
        TrayectoTotalMap.nextButton.setVisibility(position<recorridototalStops.size()-1? View.VISIBLE : View.GONE);
        TrayectoTotalMap.detalles.setText(stop.getNombre() + "\n" + stop.getDireccion() + "\n" + stopDetail);
        TrayectoTotalMap.detalles.setTypeface(font);
        Utils utils = new Utils(activity);
        // The toolbar, description, buttons and details are coloured from the route's terminal
        // through Utils.
        TrayectoTotalMap.toolbar.setBackgroundColor(utils.ColoresTerminal(recorrido.getTerminal()));
        TrayectoTotalMap.descripcion.setBackgroundColor(utils.ColoresTerminal(recorrido.getTerminal()));
        TrayectoTotalMap.prevButton.setBackgroundColor(utils.ColoresBoton(recorrido.getTerminal()));
        TrayectoTotalMap.nextButton.setBackgroundColor(utils.ColoresBoton(recorrido.getTerminal()));
        TrayectoTotalMap.detalles.setBackgroundColor(utils.ColoresBoton(recorrido.getTerminal()));
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showDestino(int position, boolean animation) {
        AssetManager mngr = activity.getAssets();
        Typeface font = Typeface.createFromAsset(mngr, activity.getString(R.string.roboto_condensed_light));
        // The variable is named stop but holds a Destino from the type 5 list.
        Destino stop = destinosboteros.get(position);
        LatLong latLong = new LatLong(stop.getLatitud(), stop.getLongitud());
        Drawable drawable_rojo = activity.getResources().getDrawable(R.drawable.ic_bus_moverse);
        assert drawable_rojo != null;
        final Bitmap bitmap_parada = AndroidGraphicFactory.convertToBitmap(drawable_rojo);
        // As in showStop, an extra reference is taken on each new highlight bitmap.
        bitmap_parada.incrementRefCount();


        Marker marker = new Marker(latLong, bitmap_parada, 0, -bitmap_parada.getHeight() / 2);
        Layers layers = mapView.getLayerManager().getLayers();
        // As in showStop, the earlier highlight is only handled on steps after the first.
        if (!animation)
            Utils.quitarMarcadorResaltado(layers);
        layers.add(marker);
        if (animation) {
            mapView.getModel().mapViewPosition.setZoomLevel((byte) 15);
            mapView.getModel().mapViewPosition.setCenter(latLong);
        }
        else {
            mapView.getModel().mapViewPosition.animateTo(latLong);
        }

        // The title is rebuilt on every step, using the same light typeface span as the other
        // views.
        SpannableString spannableStringnombre = new SpannableString(recorrido.getNombre());
        spannableStringnombre.setSpan(new MyTypeface(activity, activity.getString(R.string.roboto_light)), 0, spannableStringnombre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(spannableStringnombre);

        TrayectoTotalMap.prevButton.setImageResource(R.drawable.ic_prev);
        TrayectoTotalMap.nextButton.setImageResource(R.drawable.ic_next_to);

        TrayectoTotalMap.prevButton.setVisibility(position>0? View.VISIBLE : View.GONE);
        // The next button is hidden on the last destination and prev at index 0, which keeps
        // currentPosition in range for the listeners.
        TrayectoTotalMap.nextButton.setVisibility(position<destinosboteros.size()-1? View.VISIBLE : View.GONE);
        // The third line shows the destination's description in place of the route list used by
        // showStop.
        TrayectoTotalMap.detalles.setText(stop.getNombre() + "\n" + stop.getDireccion() + "\n" + stop.getDescripcion());
        TrayectoTotalMap.detalles.setTypeface(font);
        // All five views take the same color_particular colour, whatever the route's terminal.
        TrayectoTotalMap.toolbar.setBackgroundColor(activity.getResources().getColor(R.color.color_particular));
        TrayectoTotalMap.descripcion.setBackgroundColor(activity.getResources().getColor(R.color.color_particular));
        TrayectoTotalMap.prevButton.setBackgroundColor(activity.getResources().getColor(R.color.color_particular));
        TrayectoTotalMap.nextButton.setBackgroundColor(activity.getResources().getColor(R.color.color_particular));
        TrayectoTotalMap.detalles.setBackgroundColor(activity.getResources().getColor(R.color.color_particular));
    }
}
