/*
 * A dialog that browses folders on external storage and returns the chosen database file to its
 * target fragment. newInstance puts the external storage root into the arguments, and
 * onCreateDialog shows that folder through getDir. Each getDir call rebuilds two parallel lists,
 * display names and full paths, so a tapped row maps straight to its path. Tapping a folder opens
 * it. Tapping a file whose lowercased name equals the nombre_bd string, and whose path differs
 * from the one saved in Preferencias, removes the dialog and sends RESULT_OK with the full path.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Clase que maneja y muestra las acciones realizadas en el explorador de archivos para cargar la base de datos
 */
public class Explorador_Archivos extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Key under which newInstance stores the start folder in the arguments.
     */
    public static final String EXTRA_PATH = "/habanatrans.db";
    /**
     * Key for the chosen file's full path in the result Intent.
     */
    public static final String EXTRA_FULL_PATH = "/habanatrans.db";

    /**
     * At the file system root, no "../" row is added.
     */
    private static final String ROOT = "/";
    private TextView mCurrentFile;
    /**
     * The folder shown now. onItemClick builds the chosen file's full path from it.
     */
    private String mCurrentPath;
    private ListView mFileList;
    /**
     * Set only when an accepted database file is tapped. sendResult puts it into the Intent.
     */
    private String mFullPath;
    /**
     * Parallel to the displayed names: entry i holds the path for row i, including the parent
     * folder for the "../" row.
     */
    private ArrayList<String> mItemPath;

    public Explorador_Archivos() {

    }

    public static Explorador_Archivos newInstance() {
        Explorador_Archivos fileExplorerFragment = new Explorador_Archivos();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
        fileExplorerFragment.setArguments(args);
        return fileExplorerFragment;
    }

    /**
     * Nothing is sent when there is no target fragment. Otherwise the target's onActivityResult is
     * called directly with the request code set on this dialog.
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_FULL_PATH, mFullPath);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // SQLCipher needs its native libraries loaded before its database classes are used.
        SQLiteDatabase.loadLibs(getContext());

        // The view is inflated with no parent because the AlertDialog hosts it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.explorador_archivos, null);

        mCurrentFile = (TextView) view.findViewById(R.id.current_file);
        mFileList = (ListView) view.findViewById(R.id.listFile);

        String title = getResources().getString(R.string.file_explorer);
        // Precondition: the dialog was created by newInstance, which supplies this argument.
        String mPath = getArguments().getString(EXTRA_PATH);

        getDir(mPath, mCurrentFile, mFileList);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(view);
        // Cancel only closes the dialog, and no result is sent.
        builder.setNegativeButton(getResources().getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Example: in /storage/emulated/0 with folders Music and Download, files habanatrans.db and
     * notes.txt, the rows are "../", "Download/", "Music/", "habanatrans.db". notes.txt is left
     * out, and mItemPath holds /storage/emulated first, then each full path.
     */
    public void getDir(String dirPath, TextView current_file, ListView fileList) {

        current_file.setText(dirPath);
        mCurrentPath = dirPath;

        ArrayList<String> mItemList = new ArrayList<>();
        mItemPath = new ArrayList<>();

        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // A folder that cannot be listed shows only its "../" entry.
        if (files == null)
            files = new File[0];

        if (!dirPath.equals(ROOT)) {
            mItemList.add("../");
            mItemPath.add(dir.getParent());
        }

        // Files are ordered by comparing their path strings, so folders and files are mixed
        // together and, on Android, uppercase names come before lowercase ones.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                mItemList.add(file.getName() + "/");
                mItemPath.add(file.getPath());
            } else if (file.getName().endsWith(".db")) {
                mItemList.add(file.getName());
                mItemPath.add(file.getPath());
            }

        }

        ArrayAdapter<String> fileListAdapter = new ArrayAdapter<>(getActivity(),
                 android.R.layout.simple_list_item_1,
                mItemList);

        fileList.setAdapter(fileListAdapter);
        fileList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The path is taken from mItemPath at the tapped row's position. The two stay aligned
        // because getDir rebuilds both lists together.
        File file = new File(mItemPath.get(position));

        String selectedFile = (String) mFileList.getItemAtPosition(position);

        Preferencias preferencias = new Preferencias(getContext());
        // An unreadable folder shows a toast and leaves the current listing in place.
        if (file.isDirectory()) {
            if (file.canRead()) {
                getDir(mItemPath.get(position), mCurrentFile, mFileList);
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.cant_be_read), Toast.LENGTH_SHORT).show();
            }
        }  else {
            // The displayed name is lowercased and then compared with the nombre_bd string. Any
            // other .db file is refused with the cant_be_read message.
            if (!selectedFile.toLowerCase().equals(getResources().getString(R.string.nombre_bd))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.cant_be_read), Toast.LENGTH_SHORT).show();
            } else {
                // Example: folder /storage/emulated/0 and file name F give /storage/emulated/0/F.
                mFullPath = mCurrentPath + "/" + selectedFile;

                // Picking the path already saved in Preferencias shows a toast instead of sending
                // a result.
                if (mFullPath.equals(preferencias.getBaseDato())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.bd_seleccionada), Toast.LENGTH_SHORT).show();
                } else {

                    // commit is scheduled rather than run at once, so the fragment is still
                    // attached while sendResult runs just after.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

                    sendResult(Activity.RESULT_OK);
                }
            }
        }
    }
}
