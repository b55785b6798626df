/*
 * Shows a list of tasks as rows, each with a button labelled by the task number and a description
 * text. Rows are inflated through data binding, and the holder then finds their views with
 * ButterKnife. Every button shares one click listener. That listener reads the row position stored
 * in the button's tag and passes the matching Task to the optional TaskClickListener.
 */
package com.melvivik.tell.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivik.tell.R;

import java.util.Collections;
import java.util.List;

public class GradeTestAdapter extends RecyclerView.Adapter<GradeTestAdapter.TaskViewHolder> {
    /**
     * The constructor replaces this with the list it is given, kept as is rather than copied; a
     * null list would fail in getItemCount.
     */
    private List<Task> tasks = Collections.emptyList();
    private TaskClickListener taskClickListener;
    private final LayoutInflater inflater;

    /////////////////////////////////////////////////////////////////
    // Private Fields - onClickListeners
    private View.OnClickListener onTaskClickListener =  new View.OnClickListener() {
        @Override public void onClick(View view) {
            // With a null listener, clicks do nothing.
            if (taskClickListener != null) {
                // The tag is the position set in onBindViewHolder, unboxed from Integer.
                int position = (int)view.getTag();
                taskClickListener.onGradeTestClicked(getItem(position));
            }
        }
    };


    public GradeTestAdapter(Context context, List<Task> tasks, TaskClickListener taskClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.tasks = tasks;
        this.taskClickListener = taskClickListener;
    }

    /////////////////////////////////////////////////////////////////
    // Private Methods
    private Task getItem(int position) {
        return tasks.get(position);
    }

    /////////////////////////////////////////////////////////////////
    // Override Methods - RecyclerView.Adapter
    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public long getItemId(int position) {
        // Task does not override hashCode, so the id is the object's identity hash widened to
        // long; two tasks with the same number and description get different ids.
        return tasks.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        Task task = getItem(position);
        // The number is converted with String.valueOf so setText does not treat the int as a
        // string resource id.
        holder.btnTask.setText(String.valueOf(task.getNumber()));
        holder.btnTask.setTag(position);
        holder.btnTask.setOnClickListener(onTaskClickListener);

        holder.tvDescription.setText(task.getDescription());
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.grade_item, parent, false);
        View view = binding.getRoot();
        return new TaskViewHolder(view);
    }

    /////////////////////////////////////////////////////////////////
    // Static Classes - Task
    public static class Task {
        /**
         * There are no setters, so number and description stay as they were constructed.
         */
        private int number;
        private String description;

        public Task(int number, String description) {
            this.number = number;
            this.description = description;
        }

        public int getNumber() {
            return number;
        }

        public String getDescription() {
            return description;
        }
    }

    /////////////////////////////////////////////////////////////////
    // Static Classes - TaskViewHolder
    static class TaskViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btnTask)
        Button btnTask;

        @BindView(R.id.tvTaskDescription)
        TextView tvDescription;

        TaskViewHolder(View view) {
            super(view);
            // Fills btnTask and tvDescription from the row view; both ids must exist in the row
            // layout.
            ButterKnife.bind(this, view);
        }
    }

    /////////////////////////////////////////////////////////////////
    // Interfaces - TaskClickListener
    public interface TaskClickListener {
        void onGradeTestClicked(Task task);
    }
}
