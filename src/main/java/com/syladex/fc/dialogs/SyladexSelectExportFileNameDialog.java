package com.syladex.fc.dialogs;

import H2.AppUtils;
import H2.Localizer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.controls.views.SyladexEditText;
import com.syladex.fc.data.DocumentFileHelper;
import com.syladex.fc.data.PathInformation;
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode;
import com.syladex.fc.data.exporter.LXFExporter;
import com.syladex.fc.data.exporter.XLSExporter;
import com.syladex.fc.data.interfaces.IExporter;
import com.syladex.fc.data.interfaces.IWholeDbExporter;
import com.syladex.fc.data.path.FileType;
import com.syladex.fc.data.results.TransferImpExpResult;
import com.syladex.fc.main.ISupportLanguageOperationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import a0.DocumentHandle;
import n2.Language;
import n2.LanguageSide;

/**
 * Asks for a file name, then either exports the chosen categories or saves the whole database. The
 * file can be LXF or XLSX, and the outcome is reported as a TransferImpExpResult.
 */
public class SyladexSelectExportFileNameDialog {

    public interface OnResultListener {
        void onResult(TransferImpExpResult result);
    }

    public static class Builder {
        private ISupportLanguageOperationActivity mParent;
        private Dialog mDialog;
        private TransferMode mMode;
        private ImageView mImageViewCloseButton;

        private TextView mTextViewExcel;
        private TextView mTextViewSyladex;
        private SyladexEditText mEtFileName;

        private Float mWidthCoeff = 0.8f;

        private Localizer mLocalizer;
        private IEntireDataBase mEntireDataBase = null;

        private boolean mDirection = false;
        private OnResultListener mOnResultListener;


        private PathInformation mPathInformation = null;
        /**
         * Category ids from setCategoryListForExport. build() resolves them into mBases in the
         * same order.
         */
        private List<Integer> mBaseIds =  new ArrayList<>();
        private List<IBase> mBases = new ArrayList<>();

        /**
         * One exporter per file type. Filled in build().
         */
        private HashMap<FileType, IExporter> mExporters = new HashMap<>();

        public Builder(ISupportLanguageOperationActivity parent, TransferMode mode) {
            mParent = parent;
            mMode = mode;

            TypedValue outValueWidth = AppUtils.INSTANCE.getTypedValue((Activity) mParent.getActivity(), R.integer.dialog_size_width_coeff);
            mWidthCoeff = outValueWidth.getFloat();
        }

        public Builder setOnResultListener(@NonNull OnResultListener listener) {
            mOnResultListener = listener;
            return this;
        }

        public  Builder setPathInformation(@NonNull PathInformation pathInformation) {
            mPathInformation = pathInformation;
            return this;
        }

        /**
         * Overrides the resource value loaded in the constructor. It takes effect only if called
         * before build().
         */
        public  Builder setWidthCoeff(float widthCoeff) {
            mWidthCoeff = widthCoeff;
            return this;
        }

        /**
         * The list is copied, so later changes to the caller's list have no effect. Must be set
         * before build().
         */
        public Builder setCategoryListForExport(@NonNull List<Integer> list) {
            mBaseIds.clear();
            mBaseIds.addAll(list);
            return this;
        }

        /**
         * Returns null when the directory from mPathInformation cannot be resolved.
         * setPathInformation must have been called first. The name comes from the edit text at
         * export time, and the file type adds the extension.
         */
        private DocumentHandle createExportFileName(FileType fileType) {
            DocumentFileHelper fileHelper = DocumentFileHelper.INSTANCE;
            DocumentHandle dir = fileHelper.getDocumentPath(mPathInformation.getUri(), mParent.getActivity());
            DocumentHandle file = null;
            if(dir != null) {
                file =  fileHelper.checkAndCreateFile(
                        dir,
                        fileType.getMimeType(),
                        mEtFileName.getText().toString(),
                        fileType.getFileExt()
                );
            }

            return file;
        }

        /**
         * The result is reported before the dialog is dismissed.
         */
        private void exit(DialogResultType result, String message) {
            generateResult(result, message);
            mDialog.dismiss();
        }

        private void exit(DialogResultType result) {
            exit(result, "");
        }

        private void onCancel() {
            exit(DialogResultType.CANCEL);
        }

        /**
         * A file type with no exporter leaves the dialog open and reports nothing. A thrown
         * exception is reported as ERROR with its message, which may be null.
         */
        private void onExport(FileType fileType) {
            try {
                IExporter exporter =  mExporters.get(fileType);
                if (exporter != null)   {
                    exporter.setEntireDatabase(mParent.getEntireDatabase());
                    // Only EXPORT mode sets the bases, the export type and the language pair.
                    // Other modes rely on the entire database set above.
                    if (mMode == TransferMode.EXPORT) {
                        exporter.setBases(mBases);
                        exporter.setExportType(IExporter.ExportType.CATEGORIES_AND_PROGRESS);
                        // FIRST supplies the source language and SECOND the target, both resolved
                        // with mDirection.
                        LanguageSide side = LanguageSide.FIRST;
                        Language from = side.getLanguage(mDirection);
                        side = LanguageSide.SECOND;
                        Language to = side.getLanguage(mDirection);
                        exporter.setLanguages(from, to);
                    }
                    // This stays the result when EXPORT mode gets no file, or when another mode's
                    // exporter is not an IWholeDbExporter. Either way it ends as an ERROR.
                    IExporter.Result result = IExporter.Result.NOT_ALL_PARAMETERS_SETTED;

                    if(mMode == TransferMode.EXPORT) {
                        DocumentHandle file =  createExportFileName(fileType);
                        if (file != null)   {
                            result = exporter.export(file);
                        }
                    }
                    else if (exporter instanceof IWholeDbExporter) {
                        DocumentHandle file =  createExportFileName(fileType);
                        result = ((IWholeDbExporter)exporter).exportDb(file);
                    }

                    if (result == IExporter.Result.FILE_PERMISSION) {
                        exit(DialogResultType.ERROR, mLocalizer.getString(R.string.FILE_NAME_ACCESS_ERROR));
                    }
                    else if (result == IExporter.Result.FILE_WRONG)   {
                        exit(DialogResultType.ERROR,  mLocalizer.getString(R.string.FILE_NAME_ERROR));
                    }
                    else if (result == IExporter.Result.NOT_ALL_PARAMETERS_SETTED)   {
                        exit(DialogResultType.ERROR,  "Please ask developers to fix that error. Thank you!");
                    }
                    else {
                        exit(DialogResultType.OK);
                    }
                }
            }
            catch (Exception ex) {
                exit(DialogResultType.ERROR, ex.getMessage());
            }
        }

        public Dialog build() {
            mDialog = new Dialog(mParent.getActivity());
            // The localizer is fetched here so the error messages in onExport can use it.
            mLocalizer = mParent.getLocalizer();

            if (mParent != null) {
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setCancelable(false);
                mDialog.setContentView(R.layout.export_filename_dialog);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                mImageViewCloseButton = (ImageView) mDialog.findViewById(R.id.ibClose);

                mTextViewExcel = (TextView) mDialog.findViewById(R.id.tvExcel);
                mTextViewSyladex = (TextView) mDialog.findViewById(R.id.tvSyladex);
                mImageViewCloseButton.setOnClickListener((v)->onCancel());
                mTextViewExcel.setOnClickListener((v)->onExport(FileType.XLSX));
                mTextViewSyladex.setOnClickListener((v)->onExport(FileType.LXF));

                mExporters.put(FileType.LXF, new LXFExporter());
                mExporters.put(FileType.XLSX, new XLSExporter());

                // With more than one category in EXPORT mode the Excel option is hidden. INVISIBLE
                // still keeps its space in the layout.
                if(mBaseIds.size() > 1 && mMode == TransferMode.EXPORT) {
                    mTextViewExcel.setVisibility(View.INVISIBLE);
                }

                mEntireDataBase = mParent.getEntireDatabase();
                mBases.clear();
                for(int baseId : mBaseIds) {
                    mBases.add(mEntireDataBase.getBaseById(baseId));
                }

                mParent.recoverLanguages();

                mEtFileName = (SyladexEditText) mDialog.findViewById(R.id.filename);
                if (mMode == TransferMode.BACKUP) {
                    // Backups default to "Backup_" followed by the formatted current date.
                    String name = "Backup_"+AppUtils.INSTANCE.formatDate(AppUtils.INSTANCE.currentDate());
                    mEtFileName.setText(name);
                }
                else    {
                    // Needs at least one category id; with an empty list, get(0) throws
                    // IndexOutOfBoundsException.
                    mEtFileName.setText(mBases.get(0).getName(LanguageSide.FIRST));
                }
                LinearLayout ll = (LinearLayout) mDialog.findViewById(R.id.ll_container);
                ViewGroup.LayoutParams params = ll.getLayoutParams();
                params.width = (int) (AppUtils.INSTANCE.getScreenWidth(mParent.getActivity()) * mWidthCoeff);
                ll.setLayoutParams(params);
            }
            return mDialog;
        }

        /**
         * Each call rebuilds the dialog, creating new views and new exporters.
         */
        public Dialog show() {
            Dialog d = build();
            d.show();
            return d;
        }

        /**
         * Carries the mode and the resolved bases with the outcome. Without a listener the result
         * is dropped.
         */
        private void generateResult(DialogResultType result, String message) {
            if (mOnResultListener != null) {
                TransferImpExpResult res = new TransferImpExpResult(result, mMode,  mBases, message);
                mOnResultListener.onResult(res);
            }
        }
    }
}
