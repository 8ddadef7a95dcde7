// Runs after the content of an answer page whose right answers are hidden (SubQuestionAdapter): the paragraph or
// table row that holds the right-answer label (its mark right_label_guard) takes the class hidden_answer, which the
// page hides; where that row also holds the student's label (my_label_guard), only the label's cell. The hidden
// answers themselves are already marked display_no_answer and not shown.
(function () {
    var guards = document.getElementsByClassName('right_label_guard');
    for (var i = 0; i < guards.length; i++) {
        var box = guards[i].closest('p, tr');
        if (box && box.getElementsByClassName('my_label_guard').length) {
            box = guards[i].closest('th, td');
        }
        if (box) {
            box.classList.add('hidden_answer');
        }
    }
})();
