/*
 * Holds an animation as an ordered list of timed steps, each of which may point at another scene,
 * plus repeat and stay-on flags. Reads go through getConditions, which copies the list under its
 * lock, so loops can remove or add steps while they walk the copy. update and copyFrom bring in a
 * source scene's steps. mergeSteps then folds neighbouring steps that have no scene, and
 * updateSiteReferences rebinds each step's scene to this network by site id. toJson and fromJson
 * carry the steps alongside the repeat and stayOn flags.
 */
package app.model;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.SyncList;
import app.util.Utils;
import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationScene extends Scene2
{
	/**
	 * Set through setTimerFlag, exported as "repeat" and returned by isDimmable.
	 */
	public boolean repeat;
	/**
	 * Set through setHiddenState, exported as "stayOn" and returned by isLoaded.
	 */
	public boolean stayOn;
	/**
	 * The step accessors below lock this list itself before they read or change it.
	 */
	public final List<ConditionalSceneItem> steps = new SyncList<>();

	@Override
	public void updateSiteReferences()
	{
		List<ConditionalSceneItem> conditions = getConditions();

		for (ConditionalSceneItem item : conditions)
		{
			// Only steps bound to a scene with a positive site id are rebound, and only when this
			// scene has a network. The step object is changed in place, because the snapshot holds
			// the same items as the list.
			if (item.scene != null && item.scene.siteSceneId > 0 && this.network != null)
			{
				item.scene = network.findSceneBySiteId(item.scene.siteSceneId);
			}
		}
	}

	@Override
	public boolean containsScene(Scene2 scene)
	{
		List<ConditionalSceneItem> conditions = getConditions();

		for (ConditionalSceneItem item : conditions)
		{
			// Compares by identity, so only the exact scene instance counts as contained.
			if (item.scene == scene)
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public int getOrder()
	{
		final List<ConditionalSceneItem> conditions = getConditions();

		// The order is the sum of all step durations; for example, steps of 100 and 250 give 350.
		int order = 0;

		for (ConditionalSceneItem item : conditions)
		{
			order += item.duration;
		}

		return order;
	}

	public AnimationScene(Network network, Domain domain)
	{
		super(network, domain);
		this.type = SceneType.SceneTypeAnimation;
		byte[] key = Utils.EMPTY_BYTES;
	}

	@Override
	public boolean isLoaded()
	{
		return stayOn;
	}

	@Override
	public void setHiddenState(boolean stayOn)
	{
		this.stayOn = stayOn;
	}

	@Override
	public void setTimerFlag(boolean repeat)
	{
		this.repeat = repeat;
	}

	@Override
	public void update(Scene2 source)
	{
		// Steps are copied in first, so the merge and the rebinding run on the new list and not on
		// the old one.
		copyFrom(source);
		bumpRevision();
		updateEnabled();

		mergeSteps();
		updateSiteReferences();
	}

	@Override
	public void copyFrom(Scene2 source)
	{
		super.copyFrom(source);

		// Throws ClassCastException when the source is not an AnimationScene.
		AnimationScene template = (AnimationScene)source;
		this.repeat = template.repeat;
		this.stayOn = template.stayOn;

		List<ConditionalSceneItem> steps = template.getConditions();
		steps = ConditionalSceneItem.copyAll(steps);
		setConditionList(steps);
	}

	@Override
	public Scene2 copy()
	{
		AnimationScene copy = new AnimationScene(network, domain);
		copy.copyFrom(this);

		return copy;
	}

	@Override
	public JSONObject toJson(boolean reference)
	{
		JSONObject json = super.toJson(reference);

		try
		{
			json.put("repeat", repeat);
			json.put("stayOn", stayOn);
			json.put("steps", ConditionalSceneItem.toJsonArray(getConditions()));
		}
		catch (JSONException e)
		{
			CasaLog.error("failed to export animation scene " + this, e);
		}

		return json;
	}

	@Override
	public void fromJson(JSONObject state)
	{
		super.fromJson(state);

		List<ConditionalSceneItem> steps = new ArrayList<>();
		// A missing "steps" key gives fromJsonArray a null array.
		final JSONArray array = state.optJSONArray("steps");
		ConditionalSceneItem.fromJsonArray(domain.casa, steps, array, SceneType.SceneTypeAnimation, null);

		setConditionList(steps);

		// When a key is missing the flag is false, because optBoolean defaults to false.
		repeat = state.optBoolean("repeat");
		stayOn = state.optBoolean("stayOn");
	}

	public final void mergeSteps()
	{
		List<ConditionalSceneItem> steps = (List<ConditionalSceneItem>)this.getConditions();

		// A list with fewer than two steps has nothing to merge.
		if (steps.size() > 1)
		{
			ConditionalSceneItem prev = null;

			for (ConditionalSceneItem item : steps)
			{
				// Two adjacent steps with no scene, of 100 and 200, become one step of 300, and
				// the second step is removed. When the sum would reach 0xffff or more, the second
				// step starts a new run instead. Removing steps during the loop is allowed because
				// the loop walks a snapshot.
				if (prev != null && item.scene == null && prev.scene == null && prev.duration + item.duration < 0xffff)
				{
					prev.duration += item.duration;
					// the merged step is dropped from the list
					addCondition(item);
				}
				else
				{
					prev = item;
				}
			}
		}
	}

	@Override
	public void setConditionList(final List<ConditionalSceneItem> steps)
	{
		synchronized (this.steps)
		{
			// The whole list is replaced; a null argument leaves it empty.
			this.steps.clear();

			if (steps != null)
			{
				this.steps.addAll(steps);
			}
		}
	}

	@Override
	public void addConditionItem(ConditionalSceneItem item)
	{
		synchronized (steps)
		{
			steps.add(item);
		}
	}

	@Override
	public void addCondition(ConditionalSceneItem item)
	{
		synchronized (this.steps)
		{
			// Removes the first item equal to the argument; mergeSteps and onChildRemoved use this
			// to drop steps.
			this.steps.remove(item);
		}
	}

	@Override
	public List<ConditionalSceneItem> getConditions()
	{
		synchronized (this.steps)
		{
			// Returns a copy, so callers can iterate without holding the lock.
			return new ArrayList<>(steps);
		}
	}

	@Override
	public void onActivate()
	{
		final List<ConditionalSceneItem> subConditions = getConditions();

		for (ConditionalSceneItem subCondition : subConditions)
		{
			// Attaches each step to this scene's network.
			subCondition.attach(network);
		}
	}

	@Override
	public String toString()
	{
		return LogMessages.newBuilder("AnimationScene: ")
			.append(super.toString())
			.append(" steps=").append(steps.size())
			.append(" repeat=").append(repeat)
			.append(" stay=").append(stayOn)
			.toString();
	}

	@Override
	public SceneType getType2()
	{
		return SceneType.SceneTypeAnimation;
	}

	@Override
	public void onChildRemoved(Scene2 scene)
	{
		List<ConditionalSceneItem> steps = this.getConditions();
		boolean found = false;

		for (ConditionalSceneItem step : steps)
		{
			// Drops every step that points at the removed scene. The merge then joins pauses that
			// became neighbours: a pause of 100, then scene X, then a pause of 50 ends up as one
			// pause of 150. The revision is bumped only when a step was removed.
			if (step.scene == scene)
			{
				addCondition(step);
				found = true;
			}
		}

		if (found)
		{
			mergeSteps();

			bumpRevision();
		}
	}

	@Override
	public List<Unit> getFixtures()
	{
		List<Unit> fixtures = new ArrayList<>();
		List<ConditionalSceneItem> subConditions = getConditions();

		for (ConditionalSceneItem subCondition : subConditions)
		{
			if (subCondition.scene != null)
			{
				List<Unit> subFixtures = subCondition.scene.getFixtures();

				for (Unit subFixture : subFixtures)
				{
					// Uses contains, which compares by equals, to skip duplicates; the result is
					// sorted by unit id.
					if (!fixtures.contains(subFixture))
					{
						fixtures.add(subFixture);
					}
				}
			}
		}

		Collections.sort(fixtures, UnitIdComparator.INSTANCE);

		return fixtures;
	}

	@Override
	public boolean isDimmable()
	{
		return repeat;
	}
}
