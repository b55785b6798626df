/*
 * Abstract binding base that holds the grid container view passed to its constructor; subclasses
 * supply that view after mapping the inflated layout.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class CardsBaseBinding extends ViewDataBinding  {
        public final android.widget.GridLayout cardsContainer;
protected CardsBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.GridLayout cardsContainer
        ) {
        super(bindingComponent, root, localFieldCount);
        this.cardsContainer = cardsContainer;
        }



        }
