/*
 * Site-wide animation scene that has no network of its own. addOrUpdate spreads its definition to
 * one AnimationScene per network of the site, matched by siteSceneId. The on state, level and
 * network push are handed to the per-network sub-scenes.
 */
package app.model;

import app.log.format.LogMessages;
import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.List;

public class AnimationSiteScene extends AnimationScene
{
	public final Site site;

	public AnimationSiteScene(Site site, int siteSceneId, Domain domain)
	{
		// The network is null here, and copyFrom and copy set it back to null after copying.
		super(null, domain);
		this.site = site;
		this.siteSceneId = siteSceneId;
	}

	@Override
	public void updateSiteReferences()
	{
	}

	@Override
	public Site getSite()
	{
		return site;
	}

	@Override
	public void setValue(float valueNew)
	{
		applyLevel(valueNew);
	}

	@Override
	public void copyFrom(Scene2 source)
	{
		super.copyFrom(source);
		this.network = null;
	}

	@Override
	public Scene2 copy()
	{
		AnimationSiteScene copy = new AnimationSiteScene(site, siteSceneId, domain);
		copy.copyFrom(this);
		copy.network = null;

		return copy;
	}

	@Override
	public void updateEnabled()
	{
	}

	@Override
	public boolean isOn2()
	{
		return anyChildOn();
	}

	@Override
	public List<Unit> getFixtures()
	{
		List<Unit> fixtures = new ArrayList<>();
		List<Scene2> scenes = getSubScenes();

		for (Scene2 scene : scenes)
		{
			List<Unit> subFixtures = scene.getFixtures();
			// Unlike the parent class, the sub-scene fixtures are joined without removing
			// duplicates or sorting.
			fixtures.addAll(subFixtures);
		}

		return fixtures;
	}

	@Override
	public void pushToNetwork()
	{
		applyToSiteScenes();
	}

	@Override
	public void addOrUpdate(Scene2 template)
	{
		copyFrom(template);
		bumpRevision();

		mergeSteps();
		Site site = this.site;

		// An id of zero means none is assigned yet; the site hands out the next id before the
		// per-network lookup runs.
		if (siteSceneId == 0)
		{
			siteSceneId = site.nextElementId();
		}

		for (Network network : site.networks)
		{
			Scene2 scene = network.findSceneBySiteId(siteSceneId);

			// A network with no matching scene gets a new copy attached under the same site id.
			// Existing scenes are updated from this one, which also rebinds their step references.
			if (scene == null)
			{
				AnimationScene subScene = new AnimationScene(network, domain);
				subScene.copyFrom(this);

				network.attachScene(subScene, siteSceneId, true);
			}
			else
			{
				scene.update(this);
			}
		}
	}

	@Override
	public String toString()
	{
		return LogMessages.newBuilder("AnimationSiteScene: ")
			.append(super.toString())
			.append(" site=").append(site.siteName)
			.toString();
	}
}
