/*
 * Extension functions that set up the document-capture overlay views from an integer document type
 * id, matched against the DocumentType ids. setFrameForDocument puts the matching frame drawable
 * into an ImageView and returns its resource id. setInstructionText puts the matching instruction
 * string into a TextView and lets a caller-supplied text take precedence. The two functions share
 * no state, so they can be called in either order.
 */
package io.unico.sdk.capture

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.types.DocumentType

/**
 * Returns the drawable resource id it applied, or 0 when documentType matches none of the six
 * listed ids, in which case the image is left as it was. For example, CPF's id sets and returns
 * R.drawable.frame_cpf.
 */
fun ImageView.setFrameForDocument(documentType: Int): Int{
    var frame = 0
    when(documentType){
        DocumentType.RG_FRENTE.id ->{
            frame = R.drawable.frame_rg_frente
            setImageResource(R.drawable.frame_rg_frente)

        }
        DocumentType.RG_VERSO.id -> {
            frame = R.drawable.frame_rg_verso
            setImageResource(R.drawable.frame_rg_verso)

        }
        DocumentType.CNH.id ->{
            frame = R.drawable.frame_cnh
            setImageResource(R.drawable.frame_cnh)
        }
        DocumentType.CNH_FRENTE.id ->{
            frame =  R.drawable.frame_cnh_frente
            setImageResource(R.drawable.frame_cnh_frente)
        }
        DocumentType.CNH_VERSO.id ->{
            frame = R.drawable.frame_cnh_verso
            setImageResource(R.drawable.frame_cnh_verso)
        }
        DocumentType.CPF.id -> {
            frame = R.drawable.frame_cpf
            setImageResource(R.drawable.frame_cpf)
        }
        else->{}
    }

    // The view is made visible on every call, including the unmatched case where no frame was set.
    visibility = View.VISIBLE
    return frame
}

/**
 * Unlike the frame function, NONE has its own generic text here, while an id matching no branch
 * leaves the current text unchanged.
 */
fun TextView.setInstructionText(documentType: Int, customTextFrame: String?) {
    when (documentType) {
        DocumentType.RG_FRENTE.id ->{
            setText(R.string.str_centralize_rg_frente)
        }
        DocumentType.RG_VERSO.id ->{
            setText(R.string.str_centralize_rg_verso)
        }
        DocumentType.CNH.id ->{
            setText(R.string.str_centralize_cnh)

        }
        DocumentType.CNH_FRENTE.id ->{
            setText(R.string.str_centralize_cnh_frente)
        }
        DocumentType.CNH_VERSO.id ->{
           setText(R.string.str_centralize_cnh_verso)
        }
        DocumentType.CPF.id -> {
            setText(R.string.str_centralize_cpf)
        }
        DocumentType.NONE.id -> setText(R.string.str_generic_type)
    }

    // A non-null, non-empty customTextFrame replaces whatever the when block chose, so the
    // per-type string shows only when no custom text is given.
    if (customTextFrame != null && customTextFrame != ""){
        setText(customTextFrame)
    }


}
