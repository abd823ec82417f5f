/*
 * Abstract base for issue action handlers that stores the activity, issue model, navigator and
 * repository passed at construction for subclasses, and gives them a phone check.
 */
package za;

import androidx.fragment.app.FragmentActivity;

import com.ralsavia.android.lib.mensile.R;
import com.ralsavia.reader.model.IssueModel;

import bc.IssueActionHandler;
import x9.IssueRepository;
import navigation.Navigator;

public abstract class IssueBaseHandler implements IssueActionHandler {
	protected IssueRepository repository;
	protected FragmentActivity activity;
	protected IssueModel issueModel;
	protected Navigator navigator;

	public IssueBaseHandler(FragmentActivity activity, IssueModel issueModel,
			Navigator navigator, IssueRepository repository) {
		this.activity = activity;
		this.issueModel = issueModel;
		this.navigator = navigator;
		this.repository = repository;
	}

	/**
	 * The answer comes from the activity's is_phone boolean resource, so it follows whichever
	 * resource variant Android selects for the current configuration.
	 */
	protected boolean isPhone() {
		return activity.getResources().getBoolean(R.bool.is_phone);
	}
}
