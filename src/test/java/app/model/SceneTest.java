/*
 * Checks scene copying and naming, and that scene references held inside animation steps and
 * condition sets still point to the right scenes after a network JSON round trip. The second test
 * shows a site scene being copied into every network of its site under one shared site id.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    @Test
    public void scenesAreCopiedNamedAndReadBack() throws Exception {
        Casa casa = ModelFixture.start();
        Domain domain = casa.domain;
        Network network = ModelFixture.network(domain, "n1");
        Unit unit = ModelFixture.unit(network, 1, ModelFixture.lamp(domain));
        RegularScene regular = new RegularScene(network, domain);
        regular.addUnit(unit);
        network.attachScene(regular, 0, false);
        RegularScene second = (RegularScene) regular.copy();
        // The copy's id is set to 0 before it is attached, just like a freshly built scene's.
        second.sceneId = 0;
        network.attachScene(second, 0, false);
        // The first scene already holds the name "Scene", so the generated name gets the suffix "
        // 2".
        second.generateName(true);
        assertEquals("Scene", regular.name);
        assertEquals("Scene 2", second.name);
        // copy gives the second scene its own member objects rather than sharing the first
        // scene's.
        assertNotSame(regular.members.get(0), second.members.get(0));

        AnimationScene animation = new AnimationScene(network, domain);
        ConditionalSceneItem step = new ConditionalSceneItem(casa, regular);
        step.duration = 30;
        animation.addConditionItem(step);
        // Two steps without a scene follow the real one, and mergeSteps runs before the animation
        // is attached.
        animation.addConditionItem(new ConditionalSceneItem(casa, null));
        animation.addConditionItem(new ConditionalSceneItem(casa, null));
        animation.mergeSteps();
        network.attachScene(animation, 0, false);

        ConditionalScene conditional = new ConditionalScene(network, domain);
        SceneCondition set = new SceneCondition(casa);
        set.conditions.add(new ConditionalSceneItem(casa, second));
        conditional.onConditionAdded(set);
        network.attachScene(conditional, 0, false);

        JSONObject json = network.toJson();
        Network copy = new Network(domain);
        copy.loadJson(json);
        AnimationScene animation2 = (AnimationScene) copy.findSceneById(animation.sceneId);
        // Three steps went in, and the reloaded animation holds two, the first still tied to the
        // regular scene.
        assertEquals(2, animation2.getConditions().size());
        assertSame(copy.findSceneById(regular.sceneId), animation2.getConditions().get(0).scene);
        ConditionalScene conditional2 = (ConditionalScene) copy.findSceneById(conditional.sceneId);
        // Scenes named inside condition sets also resolve to the reloaded network's own scene
        // objects.
        assertSame(copy.findSceneById(second.sceneId), conditional2.getConditionsList().get(0).getConditions().get(0).scene);
    }

    @Test
    public void siteSceneIsCopiedIntoEachNetworkUnderOneId() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Site site = new Site(domain);
        Network a = ModelFixture.network(domain, "a");
        Network b = ModelFixture.network(domain, "b");
        for (Network n : new Network[]{a, b}) {
            // Each network is linked to the site from both sides: the network's site and the
            // site's network list.
            n.setSite(site, false);
            site.networks.add(n);
        }
        RegularScene template = new RegularScene(a, domain);
        template.name = "Evening";
        RegularSiteScene siteScene = new RegularSiteScene(site, 0, domain);
        // addOrUpdate gives the site scene id 1 and puts a copy of the template, named "Evening",
        // into each of the site's networks.
        siteScene.addOrUpdate(template);

        assertEquals(1, siteScene.siteSceneId);
        Scene2 inA = a.findSceneBySiteId(1);
        Scene2 inB = b.findSceneBySiteId(1);
        assertEquals("Evening", inA.name);
        assertEquals("Evening", inB.name);
        // The copy found in b belongs to b, not to the template's network a.
        assertSame(b, inB.network);
        assertNull(a.findSceneBySiteId(2));
        // The site lists one element, for its single site scene.
        assertEquals(1, site.getElements(true).size());
    }
}
